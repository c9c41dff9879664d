/*
 * Stand-in for DanmakuFlameMaster (bilibili, not served): only the members the app calls, doing the
 * work in a small way.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/** Runs a danmaku view's clock; the callback hears of its steps. */
public class DrawHandler {

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
