/*
 * Draws a chat bubble: a NinePatch stretched over the whole bounds, with a bitmap centred on top.
 * The bitmap is sized to 0.618 of the shorter side and keeps its own aspect ratio. Horizontal
 * centring leaves out a padding strip: on the left when mirrored, on the right otherwise. All
 * drawing inputs live in BubbleState, which is also the ConstantState, so drawables created from
 * it share one Paint, including its alpha and colour filter.
 */
package tv.miroro.im.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class BubbleDrawable extends Drawable {
    private BubbleState state;

    public BubbleDrawable(@NonNull NinePatch patch, @NonNull Bitmap bitmap, int padding, boolean mirrored) {
        state = new BubbleState(patch, bitmap, padding, mirrored);
    }

    private BubbleDrawable(@NonNull BubbleState state) {
        this.state = state;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int w = bounds.width();
        int h = bounds.height();

        Rect r = new Rect(0, 0, w, h);
        state.patch.draw(canvas, r);

        Rect from = new Rect(0, 0, state.width, state.height);
        int to_w;
        int to_h;

        // The shorter side drives the size. For bounds 200x100 and a 40x20 bitmap, to_h = (int)
        // 61.8 = 61 and to_w = 61 * 40 / 20 = 122.
        if (w > h) {
            to_h = (int) (h * 0.618);
            to_w = (int) (to_h * 1.0 * state.width / state.height);
        } else {
            to_w = (int) (w * 0.618);
            to_h = (int) (to_w * 1.0 * state.height / state.width);
        }

        int bx;
        int by;

        // With w = 200, padding = 20 and to_w = 122, the plain case gives bx = (200 - 20 - 122) /
        // 2 = 29, and the mirrored case gives 29 + 20 = 49.
        if (state.mirrored) {
            bx = (w - state.padding - to_w) / 2 + state.padding;
        } else {
            bx = (w - state.padding - to_w) / 2;
        }
        by = (h - to_h) / 2;

        Rect to = new Rect(bx, by, to_w + bx, to_h + by);
        canvas.drawBitmap(state.bitmap, from, to, state.paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        // The invalidate is skipped when alpha is unchanged. Because the Paint sits in the shared
        // state, the new alpha also applies to every drawable built from that state.
        if (alpha != state.paint.getAlpha()) {
            state.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        state.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Nullable
    @Override
    public ConstantState getConstantState() {
        return state;
    }

    private static class BubbleState extends ConstantState {
        NinePatch patch;
        int width;
        int height;
        int padding;
        Bitmap bitmap;
        boolean mirrored;
        final Paint paint;

        BubbleState(@NonNull NinePatch patch, @NonNull Bitmap bitmap, int padding, boolean mirrored) {
            this.paint = new Paint();
            this.patch = patch;
            this.bitmap = bitmap;
            // The size is read once here, so from and the aspect ratio in draw follow the bitmap
            // as it was at construction.
            this.width = this.bitmap.getWidth();
            this.height = this.bitmap.getHeight();
            this.padding = padding;
            this.mirrored = mirrored;
        }

        @NonNull
        @Override
        public Drawable newDrawable() {
            return new BubbleDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
