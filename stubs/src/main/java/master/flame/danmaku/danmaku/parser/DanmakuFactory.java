/*
 * Stand-in for DanmakuFlameMaster (bilibili, not served): only the members the app calls, doing the
 * work in a small way.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Makes danmakus of a type (only right-to-left scrolling ones here). */
public class DanmakuFactory {

    public BaseDanmaku createDanmaku(int type) {
        // Other types give null here, unlike the library.
        if (type != BaseDanmaku.TYPE_SCROLL_RL) {
            return null;
        }
        return new BaseDanmaku() {
            @Override
            public int getType() {
                return BaseDanmaku.TYPE_SCROLL_RL;
            }
        };
    }
}
