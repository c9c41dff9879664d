/*
 * Stand-in for Fresco's drawee-span module (com.facebook.fresco:drawee-span is not served at the Fresco version
 * the app uses). Only what the app calls: the constructors and the SpannableStringBuilder it is.
 */
package com.facebook.drawee.span;

import android.text.SpannableStringBuilder;

public class DraweeSpanStringBuilder extends SpannableStringBuilder {

    public DraweeSpanStringBuilder() {
        super();
    }

    public DraweeSpanStringBuilder(CharSequence text) {
        super(text);
    }
}
