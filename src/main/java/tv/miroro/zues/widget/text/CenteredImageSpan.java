/*
 * ImageSpan that places its drawable vertically centred on the text line. getSize reports the
 * drawable's right bound as its width and, when asked, font metrics that span the drawable. draw
 * moves the canvas to the computed offset, draws, then moves it back.
 */
package tv.miroro.zues.widget.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Description : ImageSpan that centers its drawable vertically on the text line.
 */
public class CenteredImageSpan extends ImageSpan {
    private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = this.getDrawable();
        Rect rect = drawable.getBounds();

        if (fm != null) {
            // Update fm only when requested
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.bottom - pfm.top;
            int drHeight = rect.bottom - rect.top;

            // Example: a drawable 40 tall with font height 20 gives ascent and top of -25 and
            // bottom and descent of 15. That is a 40-unit box shifted up by a quarter of the font
            // height.
            fm.ascent = -(drHeight / 2) - fontHeight / 4;
            fm.top = fm.ascent;
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.descent = fm.bottom;
        }

        return rect.right;
    }


    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = this.getDrawable();

        paint.getFontMetricsInt(fontMetrics);
        int height = fontMetrics.descent - fontMetrics.ascent;
        int centerY = y + fontMetrics.ascent;
        // Centres the bounds height within the ascent-to-descent band around baseline y. For
        // example, ascent -20 and descent 5 give height 25, and a drawable 15 tall gives transY =
        // y - 15.
        int transY = (height - drawable.getBounds().height()) / 2 + centerY;

        canvas.translate(x, (float) transY);
        drawable.draw(canvas);
        // Undoes the translation so later drawing on the shared canvas is unaffected.
        canvas.translate(-x, (float) (-transY));
    }
}
