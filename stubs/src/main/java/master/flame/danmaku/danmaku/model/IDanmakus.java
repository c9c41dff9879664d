/*
 * Stand-in for DanmakuFlameMaster (bilibili, not served): only the members the app calls, doing the
 * work in a small way.
 */
package master.flame.danmaku.danmaku.model;

import java.util.Collection;

/** A set of danmakus ordered by time. */
public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    int size();

    void clear();

    boolean isEmpty();

    Collection<BaseDanmaku> getCollection();
}
