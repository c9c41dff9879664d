/*
 * setHintString keeps hintString and the visible hint the same. changeHintWithAnim adds a fade
 * only while the field is empty and the hint can be seen.
 */
package com.jalvebex.chudian.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import tv.miroro.zues.widget.edittext.ClearEditText;

/**
 * The search box: a ClearEditText whose hint is a rotating suggestion (hintString), changed with
 * a short fade so the user notices the new suggestion.
 */
public class SearchEditText extends ClearEditText {
    /**
     * Never null: the setter maps null to the empty string.
     */
    private String hintString = "";

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getHintString() {
        return hintString;
    }

    public void setHintString(String hint) {
        hintString = hint == null ? "" : hint;
        setHint(hintString);
    }

    /** Fades the hint out and back in with the new text; with text entered the hint is only stored. */
    public void changeHintWithAnim(String hint) {
        setHintString(hint);
        // Text is entered, so the hint cannot be seen. It is still stored, so it shows once the
        // text is cleared.
        if (getText() != null && getText().length() > 0) {
            return;
        }
        // The whole view fades from 30% to full opacity over 300 ms, not just the hint.
        Animation fade = new AlphaAnimation(0.3f, 1f);
        fade.setDuration(300);
        startAnimation(fade);
    }
}
