/*
 * Lets a caller react to pastes from the text context menu. After the base class has handled the
 * menu item, a paste or paste-as-plain-text id calls the listener once.
 */
package tv.miroro.zues.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** EditText that tells its PasteListener after text was pasted into it. */
public class PastedEditText extends EditText {

    /** Called after a paste, when the pasted text is already in the field. */
    public interface PasteListener {
        void onPaste();
    }

    private PasteListener listener;

    public PastedEditText(Context context) {
        super(context);
    }

    public PastedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PastedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(PasteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Calling super first puts the pasted text in the field before the listener runs.
        boolean consumed = super.onTextContextMenuItem(id);
        // The listener fires for these ids whether or not super reported the item handled, and the
        // base result is returned unchanged.
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && listener != null) {
            listener.onPaste();
        }
        return consumed;
    }
}
