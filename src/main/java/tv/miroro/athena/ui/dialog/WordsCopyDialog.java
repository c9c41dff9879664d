/*
 * A static show() fills the fields, swaps in the highlight background and shows the menu. Tapping
 * Copy copies the target's current text, calls the listener and dismisses. onDismiss puts the
 * normal background back, but only if the highlight is still the one shown. The third show()
 * builds the two backgrounds from the text's own background and a color, then takes the same path.
 */
package tv.miroro.athena.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import tv.miroro.athena.R;

/**
 * The copy menu of a message or comment text: while it is open the text shows its pressed
 * background; "Copy" puts the text on the clipboard and tells the listener.
 */
public class WordsCopyDialog extends DialogFragment {

    public interface OnCopyListener {
        void onCopy();
    }

    private static final String TAG = "WordsCopyDialog";

    /**
     * Set directly by show(), not through arguments. A dialog recreated by the fragment manager
     * has them null, and copyText and onDismiss then skip their work.
     */
    private TextView target;
    private Drawable normalBackground;
    private Drawable shownBackground;
    private OnCopyListener listener;

    public static WordsCopyDialog show(TextView textView, FragmentManager fragmentManager, Drawable normal,
                                       Drawable pressed) {
        return show(textView, fragmentManager, normal, pressed, null);
    }

    public static WordsCopyDialog show(TextView textView, FragmentManager fragmentManager, Drawable normal,
                                       Drawable pressed, OnCopyListener listener) {
        // With either argument null nothing changes and null is returned.
        if (textView == null || fragmentManager == null) {
            return null;
        }
        WordsCopyDialog dialog = new WordsCopyDialog();
        dialog.target = textView;
        dialog.normalBackground = normal;
        dialog.shownBackground = pressed;
        dialog.listener = listener;
        // Applied before the menu opens, so the highlight appears together with it.
        textView.setBackground(pressed);
        dialog.show(fragmentManager, TAG);
        return dialog;
    }

    /**
     * For texts without a bubble: with highlight, the text shows highlightColor (-1: a light grey)
     * while the menu is open.
     */
    public static WordsCopyDialog show(TextView textView, FragmentManager fragmentManager, Resources resources,
                                       boolean highlight, int highlightColor) {
        // Only the text is checked here; a null fragmentManager is turned away by the delegate.
        if (textView == null) {
            return null;
        }
        Drawable normal = textView.getBackground();
        // -1 picks 0x22000000, black at alpha 0x22, which is why opaque white (also -1) cannot be
        // requested. Without highlight both backgrounds are the same, and the text never changes.
        Drawable shown = highlight ? new ColorDrawable(highlightColor == -1 ? 0x22000000 : highlightColor) : normal;
        return show(textView, fragmentManager, normal, shown, null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        TextView copy = new TextView(context);
        // 16dp converted for this screen's density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        copy.setPadding(padding, padding, padding, padding);
        copy.setGravity(Gravity.CENTER);
        copy.setText(R.string.im_copy);
        copy.setOnClickListener(v -> {
            copyText();
            // dismissAllowingStateLoss lets the tap close the menu even after the activity has
            // saved its state.
            dismissAllowingStateLoss();
        });
        Dialog dialog = new Dialog(context);
        dialog.setContentView(copy);
        // Tapping outside closes the menu without copying; onDismiss still restores the
        // background.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private void copyText() {
        if (target == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) target.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Copies the text as it is at tap time, under the clip label "text".
            clipboard.setPrimaryClip(ClipData.newPlainText("text", target.getText().toString()));
        }
        // Called even when no clipboard service was found.
        if (listener != null) {
            listener.onCopy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Restores only if the highlight is still set, so a background that something else set
        // meanwhile is left alone.
        if (target != null && target.getBackground() == shownBackground) {
            target.setBackground(normalBackground);
        }
    }
}
