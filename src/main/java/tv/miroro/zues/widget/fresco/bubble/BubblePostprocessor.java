/*
 * Cuts a decoded bitmap into a chat-bubble shape in place and outlines it. process masks the
 * picture with the bubble pieces from BubbleResources and then draws the border pieces. drawPiece
 * places each piece at one of eight positions around the edge. Masking must come first so that it
 * does not cut away the border. Only the corner and side strips are touched; the middle of the
 * picture stays as decoded. The cache key keeps processed results apart per resource set.
 */
package tv.miroro.zues.widget.fresco.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Shapes a decoded picture as a chat bubble: the bubble pieces are laid over the corners and
 * sides as a mask (their opaque parts keep the picture), then the border pieces are drawn on top.
 */
public class BubblePostprocessor extends BasePostprocessor {
    private final Context context;
    private final BubbleResources res;

    public BubblePostprocessor(Context context, BubbleResources res) {
        // Holding the application context means the processor keeps no reference to the calling
        // view's context.
        this.context = context.getApplicationContext();
        this.res = res;
    }

    @Override
    public void process(Bitmap bitmap) {
        // An immutable bitmap cannot back a Canvas, so it is returned unprocessed.
        if (!bitmap.isMutable()) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Mask: each corner/side piece keeps the picture where it is opaque.
        maskPiece(canvas, res.bubbleTopLeft, w, h, Corner.TOP_LEFT);
        maskPiece(canvas, res.bubbleTopRight, w, h, Corner.TOP_RIGHT);
        maskPiece(canvas, res.bubbleBottomLeft, w, h, Corner.BOTTOM_LEFT);
        maskPiece(canvas, res.bubbleBottomRight, w, h, Corner.BOTTOM_RIGHT);
        maskPiece(canvas, res.bubbleLeft, w, h, Corner.LEFT);
        maskPiece(canvas, res.bubbleRight, w, h, Corner.RIGHT);
        // Border on top.
        drawPiece(canvas, res.borderTopLeft, w, h, Corner.TOP_LEFT, false);
        drawPiece(canvas, res.borderTopRight, w, h, Corner.TOP_RIGHT, false);
        drawPiece(canvas, res.borderBottomLeft, w, h, Corner.BOTTOM_LEFT, false);
        drawPiece(canvas, res.borderBottomRight, w, h, Corner.BOTTOM_RIGHT, false);
        drawPiece(canvas, res.borderLeft, w, h, Corner.LEFT, false);
        drawPiece(canvas, res.borderRight, w, h, Corner.RIGHT, false);
        drawPiece(canvas, res.borderTopEdge, w, h, Corner.TOP, false);
        drawPiece(canvas, res.borderBottomEdge, w, h, Corner.BOTTOM, false);
    }

    /**
     * Corners sit at the picture's corners. LEFT and RIGHT fill the edge between the top and
     * bottom corners; TOP and BOTTOM fill the edge between the left and right corners.
     */
    private enum Corner {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, RIGHT, TOP, BOTTOM}

    private void maskPiece(Canvas canvas, int resId, int w, int h, Corner corner) {
        drawPiece(canvas, resId, w, h, corner, true);
    }

    private void drawPiece(Canvas canvas, int resId, int w, int h, Corner corner, boolean mask) {
        // An id of 0 means the set has no piece for this spot; a resource that fails to load or
        // resolves to null is skipped the same way.
        if (resId == 0) {
            return;
        }
        Drawable d;
        try {
            d = ContextCompat.getDrawable(context, resId);
        } catch (RuntimeException e) {
            return;
        }
        if (d == null) {
            return;
        }
        // Piece size is the intrinsic size, or an eighth of the picture when the drawable has
        // none, capped at the picture size and at least 1. For example, w 400 gives 30 for a
        // 30-pixel piece, 50 for a sizeless one and 400 for a 600-pixel one.
        int dw = Math.max(1, Math.min(w, d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w / 8));
        int dh = Math.max(1, Math.min(h, d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h / 8));
        int left, top, right, bottom;
        switch (corner) {
            case TOP_LEFT: left = 0; top = 0; right = dw; bottom = dh; break;
            case TOP_RIGHT: left = w - dw; top = 0; right = w; bottom = dh; break;
            case BOTTOM_LEFT: left = 0; top = h - dh; right = dw; bottom = h; break;
            case BOTTOM_RIGHT: left = w - dw; top = h - dh; right = w; bottom = h; break;
            // Side pieces use their own height as the corner height; e.g. h 300 and dh 40 span y
            // 40 to 260.
            case LEFT: left = 0; top = dh; right = dw; bottom = h - dh; break;
            case RIGHT: left = w - dw; top = dh; right = w; bottom = h - dh; break;
            case TOP: left = dw; top = 0; right = w - dw; bottom = dh; break;
            default: left = dw; top = h - dh; right = w - dw; bottom = h; break;
        }
        // A side strip has no room when the picture is at most twice the piece size, e.g. h 80
        // with dh 40, and is then skipped.
        if (right <= left || bottom <= top) {
            return;
        }
        d.setBounds(left, top, right, bottom);
        if (mask) {
            // Keep the picture only where the piece is opaque, inside the piece's bounds.
            Bitmap piece = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
            Canvas pc = new Canvas(piece);
            d.setBounds(0, 0, right - left, bottom - top);
            d.draw(pc);
            Paint p = new Paint();
            // DST_IN keeps the picture's pixels scaled by the piece's alpha, so transparent parts
            // of the piece erase the picture there.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(piece, left, top, p);
            // recycle frees the offscreen bitmap at once, since each masked piece creates a new
            // one.
            piece.recycle();
        } else {
            d.draw(canvas);
        }
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Only direction and the top-left bubble and border ids go into the key, so resource sets
        // that agree on these three share cached results.
        return new SimpleCacheKey("bubble:" + res.direction + ":" + res.bubbleTopLeft + ":" + res.borderTopLeft);
    }
}
