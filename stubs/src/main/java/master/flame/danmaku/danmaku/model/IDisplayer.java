/*
 * Stand-in for DanmakuFlameMaster (bilibili, not served): only the members the app calls, doing the
 * work in a small way.
 */
package master.flame.danmaku.danmaku.model;

/** The danmaku text styles of DanmakuContext.setDanmakuStyle. */
public interface IDisplayer {
    int DANMAKU_STYLE_DEFAULT = -1;
    int DANMAKU_STYLE_NONE = 0;
    int DANMAKU_STYLE_SHADOW = 1;
    int DANMAKU_STYLE_STROKEN = 2;
    int DANMAKU_STYLE_PROJECTION = 3;
}
