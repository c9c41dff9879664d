/*
 * Keeps the typed digits in a StringBuilder and shows them in six child TextViews. Input arrives
 * two ways: hardware keys through onKeyDown, and soft keyboard text through the InputConnection
 * from onCreateInputConnection. Both funnel into addDigit and deleteDigit, which change the code,
 * redraw every box through refresh and then notify the listener.
 */
package tv.miroro.zues.widget.password;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of boxes for a numeric code (6 digits): typed digits fill the boxes, delete empties the
 * last one. The PwdChangeListener hears every change, the clearing of the last digit and the
 * completion of the code.
 */
public class PassWordLayout extends LinearLayout {

    public interface PwdChangeListener {
        void onChange(String pwd);

        void onClear();

        void onFinish(String pwd);
    }

    /**
     * Both the number of boxes and the maximum code length; addDigit ignores input beyond it.
     */
    private static final int LENGTH = 6;
    private static final int COLOR_EMPTY = 0xFFD6D8DD;
    private static final int COLOR_FILLED = 0xFF00A699;

    /**
     * Box i shows digit i of the code; boxes past its length stay empty.
     */
    private final StringBuilder code = new StringBuilder();
    private PwdChangeListener listener;

    public PassWordLayout(Context context) {
        this(context, null);
    }

    public PassWordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setFocusable(true);
        // Focusable in touch mode, so requestFocus in showInput succeeds after a tap and the input
        // method can attach here.
        setFocusableInTouchMode(true);
        int size = dp(44);
        int gap = dp(8);
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(0xFF484848);
            LayoutParams lp = new LayoutParams(size, size);
            // Only the gaps between boxes get a margin, so the centred row has no leading gap.
            lp.leftMargin = i == 0 ? 0 : gap;
            addView(box, lp);
        }
        refresh();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInput();
            }
        });
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setPwdChangeListener(PwdChangeListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return code.toString();
    }

    /** Focuses the boxes and brings up the number keyboard. */
    public void showInput() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Empties every box. */
    public void clearPassword() {
        // An empty code sends nothing; unlike deleteDigit, clearing sends onClear without
        // onChange.
        if (code.length() > 0) {
            code.setLength(0);
            refresh();
            if (listener != null) {
                listener.onClear();
            }
        }
    }

    private void addDigit(char c) {
        if (code.length() >= LENGTH) {
            return;
        }
        code.append(c);
        refresh();
        if (listener != null) {
            listener.onChange(code.toString());
            // onChange always comes first; on the sixth digit onFinish follows with the same
            // string.
            if (code.length() == LENGTH) {
                listener.onFinish(code.toString());
            }
        }
    }

    private void deleteDigit() {
        if (code.length() == 0) {
            return;
        }
        code.deleteCharAt(code.length() - 1);
        refresh();
        if (listener != null) {
            listener.onChange(code.toString());
            // onClear follows the onChange that carried the empty string.
            if (code.length() == 0) {
                listener.onClear();
            }
        }
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView box = (TextView) getChildAt(i);
            box.setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            // Each refresh gives every box a new border drawable: the filled colour for boxes
            // holding a digit, the empty colour for the rest.
            GradientDrawable bg = new GradientDrawable();
            bg.setStroke(dp(1), i < code.length() ? COLOR_FILLED : COLOR_EMPTY);
            bg.setCornerRadius(dp(4));
            box.setBackground(bg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key codes 0 to 9 are consecutive, so KEYCODE_7 gives '0' + 7 = '7'.
            addDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Reporting a text editor is what lets the input method open on a plain layout.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // false makes a minimal connection with no editable buffer; text reaches the code only
        // through the two overrides below.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                for (int i = 0; i < text.length(); i++) {
                    // Non-digits are dropped and digits are added in turn, so committing "12a3"
                    // adds 1, 2 and 3, stopping at six.
                    if (Character.isDigit(text.charAt(i))) {
                        addDigit(text.charAt(i));
                    }
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // At least one digit goes even when beforeLength is 0; beforeLength 3 removes up
                // to three.
                for (int i = 0; i < Math.max(1, beforeLength); i++) {
                    deleteDigit();
                }
                return true;
            }
        };
    }
}
