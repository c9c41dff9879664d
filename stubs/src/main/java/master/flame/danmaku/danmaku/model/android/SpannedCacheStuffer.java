/*
 * Stand-in for DanmakuFlameMaster (bilibili, not served): only the members the app calls, doing the
 * work in a small way.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Lays out a danmaku's (spanned) text with StaticLayout, so its spans (colours, images) draw. */
public class SpannedCacheStuffer extends BaseCacheStuffer {

    private StaticLayout layout(BaseDanmaku danmaku, TextPaint paint) {
        CharSequence text = danmaku.text == null ? "" : danmaku.text;
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + 1;
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint) {
        if (mProxy != null) {
            mProxy.prepareDrawing(danmaku, false);
        }
        danmaku.obj = layout(danmaku, paint);
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        StaticLayout staticLayout = danmaku.obj instanceof StaticLayout ? (StaticLayout) danmaku.obj : layout(danmaku, paint);
        canvas.save();
        canvas.translate(left, top);
        staticLayout.draw(canvas);
        canvas.restore();
    }
}
