/*
 * String-keyed cache that holds only weak references, so a value can be retrieved only while other
 * code keeps it reachable. put ignores empty keys and null values; get returns null for a missing
 * or collected value and removes a collected entry as it goes; all map access synchronizes on the
 * instance.
 */
package tv.miroro.zues.toolkit.cache.memory;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.miroro.zues.utils.AppContext;

/**
 * 基于WeakReference实现的内存缓存
 */

public class WeakRefCache<T> {
    private final Map<String, WeakReference<T>> map;

    public WeakRefCache() {
        map = new ArrayMap<>(4);
    }

    public WeakRefCache(int maxSize) {
        // maxSize is only the map's initial capacity, not a limit on entries; non-positive values
        // become 4.
        if (maxSize <= 0) {
            //默认初始容量:4
            maxSize = 4;
        }
        map = new ArrayMap<>(maxSize);
    }

    /**
     * 放入到cache当中
     */
    public void put(String key, T value) {
        if (AppContext.isEmpty(key) || value == null)
            return;
        synchronized (this) {
            map.put(key, new WeakReference<>(value));
        }
    }

    @Nullable
    public T get(String key) {
        if (AppContext.isEmpty(key))
            return null;
        T val = null;
        synchronized (this) {
            WeakReference<T> ref = map.get(key);
            if (ref != null) {
                val = ref.get();
                if (val == null)
                    map.remove(key);
            }
        }
        return val;
    }

    public void clear() {
        synchronized (this) {
            map.clear();
        }
    }
}
