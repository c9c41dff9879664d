package tv.miroro.zues.widget.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.facebook.drawee.span.DraweeSpanStringBuilder;

import java.util.ArrayList;

/**
 * Description: Fluent builder that appends text and attaches spans to the appended part.
 */
public class SpannableBuilder extends DraweeSpanStringBuilder {

    /**
     * With exclusive-exclusive flags, text inserted right before or after a span's range stays
     * outside the span.
     */
    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public SpannableBuilder() {
        super("");
    }

    public SpannableBuilder(CharSequence text) {
        super(text);
    }

    /**
     * Appends text and sets the given spans on it with exclusive_exclusive flags.
     *
     * @param text  the text to be appended.
     * @param spans objects implementing span instances.
     * @return builder instance.
     */
    public SpannableBuilder appendSpans(CharSequence text, Object... spans) {
        this.append(text);
        for (Object span : spans) {
            // The range is taken after appending, so it covers the last text.length() characters.
            // E.g. length 5 plus "abc" spans 5..8.
            setSpanInternal(span, this.length() - text.length(), this.length());
        }
        return this;
    }

    public SpannableBuilder appendSpans(CharSequence text, ArrayList<Object> spans) {
        this.append(text);
        for (Object span : spans) {
            setSpanInternal(span, this.length() - text.length(), this.length());
        }
        return this;
    }

    /**
     * Appends text and sets the given span on it with exclusive_exclusive flags.
     *
     * @param text the text to be appended.
     * @param span an objects implementing a span instance.
     * @return builder instance.
     */
    public SpannableBuilder appendSpan(CharSequence text, Object span) {
        this.append(text);
        setSpanInternal(span, this.length() - text.length(), this.length());
        return this;
    }

    /**
     * A "." is put in front so the image span always has a character to replace, even when text is
     * empty. Only that character carries the span. E.g. at length 4, "ab" becomes ".ab" with the
     * span on 4..5.
     */
    public SpannableBuilder appendImageSpan(CharSequence text, ImageSpan span) {
        // a placeholder character carries the image span
        text = "." + text;
        this.append(text);
        setSpanInternal(span, this.length() - text.length(), this.length() - text.length() + 1);
        return this;
    }

    public SpannableBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * The image is drawn at w by h. If the drawable is not found, nothing is appended.
     */
    public SpannableBuilder appendDrawable(Context ctx, @DrawableRes int res, int w, int h) {
        Drawable drawable = ContextCompat.getDrawable(ctx, res);
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
            appendImageSpan("", new CenteredImageSpan(drawable));
        }
        return this;
    }

    /**
     * Uses the drawable's intrinsic size as its bounds.
     */
    public SpannableBuilder appendDrawable(Context ctx, @DrawableRes int res) {
        Drawable drawable = ContextCompat.getDrawable(ctx, res);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            appendImageSpan("", new CenteredImageSpan(drawable));
        }
        return this;
    }


    /**
     * Every span added by this builder uses spanFlags.
     */
    private void setSpanInternal(Object span, int start, int end) {
        this.setSpan(span, start, end, spanFlags);
    }
}
