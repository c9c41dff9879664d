/*
 * Stand-in for DanmakuFlameMaster's DanmakuTextureView (bilibili, not served): a plain View that keeps
 * the danmakus, runs a clock from start() and draws the ones due right to left across the view, in
 * lanes. Only the members the app calls.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Unlike the library's view, which extends TextureView and renders on its own drawing thread, this
 * stub is a plain View that draws in onDraw on the UI thread.
 */
public class DanmakuTextureView extends View {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Set<BaseDanmaku> shown = new HashSet<>();
    private DrawHandler.Callback callback;
    private DanmakuContext danmakuContext;
    private IDanmakus danmakus = new Danmakus();
    private boolean prepared;
    private boolean drawingCache;
    private long startedAt = -1;

    public DanmakuTextureView(Context context) {
        super(context);
    }

    public DanmakuTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        danmakuContext = config;
        IDanmakus initial = parser.getDanmakus();
        if (initial != null) {
            danmakus = initial;
        }
        prepared = true;
        post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    public boolean isDanmakuDrawingCacheEnabled() {
        return drawingCache;
    }

    public void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    /** The clock, in ms since start() (0 before it). */
    public long getCurrentTime() {
        return startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.addItem(danmaku);
        invalidate();
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        for (BaseDanmaku danmaku : danmakus.getCollection()) {
            releaseDanmaku(danmaku);
        }
        danmakus.clear();
        shown.clear();
        invalidate();
    }

    public void release() {
        removeAllDanmakus(true);
        startedAt = -1;
        prepared = false;
    }

    private void releaseDanmaku(BaseDanmaku danmaku) {
        if (danmakuContext != null) {
            danmakuContext.cacheStuffer.releaseResource(danmaku);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || danmakuContext == null || startedAt < 0) {
            return;
        }
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) {
            callback.updateTimer(timer);
        }
        int lane = 0;
        for (BaseDanmaku danmaku : danmakus.getCollection()) {
            if (now >= danmaku.getTime() + danmaku.getDuration()) {
                danmakus.removeItem(danmaku);
                shown.remove(danmaku);
                releaseDanmaku(danmaku);
                continue;
            }
            if (now < danmaku.getTime()) {
                continue;
            }
            paint.setTextSize(danmaku.textSize > 0 ? danmaku.textSize : 36f);
            paint.setColor(danmaku.textColor);
            danmakuContext.cacheStuffer.measure(danmaku, paint);
            float textWidth = paint.measureText(danmaku.text == null ? "" : danmaku.text.toString());
            float progress = (now - danmaku.getTime()) / (float) danmaku.getDuration();
            float x = getWidth() - progress * (getWidth() + textWidth);
            float y = lane * paint.getTextSize() * 1.4f;
            danmakuContext.cacheStuffer.drawDanmaku(danmaku, canvas, x, y, paint);
            // Danmakus cycle through a fixed four rows whether or not they overlap, whereas the
            // library lays each one out in a free row.
            lane = (lane + 1) % 4;
            if (shown.add(danmaku) && callback != null) {
                callback.danmakuShown(danmaku);
            }
        }
        if (danmakus.isEmpty()) {
            if (callback != null) {
                callback.drawingFinished();
            }
        } else {
            postInvalidateOnAnimation();
        }
    }
}
