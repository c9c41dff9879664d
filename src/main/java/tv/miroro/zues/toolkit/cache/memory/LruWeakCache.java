/*
 * Two-level in-memory cache keyed by non-empty strings: values are held strongly in an LruCache,
 * and entries that the LruCache evicts for size move into a map of weak references. get checks the
 * LRU first, then the weak map, promoting a still-reachable value back into the LRU and dropping a
 * cleared reference. put, get and clear each synchronize on the instance, so the two structures
 * change together.
 */
package tv.miroro.zues.toolkit.cache.memory;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.miroro.zues.utils.AppContext;

/**
 * 内存缓存
 */
public class LruWeakCache<T> {

    private final LruCache<String, T> lruCache;

    private final Map<String, WeakReference<T>> weakCache = new ArrayMap<>();

    /**
     * @param maxSize          缓存最大限制
     * @param sizeCalculator null：size为1
     */
    public LruWeakCache(int maxSize, final SizeCalculator<T> sizeCalculator) {
        // Zero or negative maxSize falls back to 8 MiB, counted in whatever units sizeOf returns;
        // with no calculator each entry counts 1.
        if (maxSize <= 0) {
            //默认最大的缓存空间:8M
            maxSize = 1024 * 1024 * 8;
        }
        lruCache = new LruCache<String, T>(maxSize) {
            @Override
            protected int sizeOf(String key, T value) {
                return sizeCalculator == null ? 1 : sizeCalculator.sizeOf(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, T oldValue, T newValue) {
                // Only size-driven evictions are kept as weak references; replacements and
                // explicit removals report evicted false and are dropped.
                if (evicted && oldValue != null) {
                    weakCache.put(key, new WeakReference<>(oldValue));
                }
            }
        };
    }

    /**
     * 放入到cache当中
     */
    public void put(String key, T value) {
        if (AppContext.isEmpty(key) || value == null)
            return;
         synchronized (this) {
             lruCache.put(key, value);
         }
    }

    @Nullable
    public T get(String key) {
        if (AppContext.isEmpty(key))
            return null;
         synchronized (this) {
             T ref = lruCache.get(key);
             if (ref == null) {
                 //从弱引用缓存中取
                 WeakReference<T> wr = weakCache.get(key);
                 if (wr != null) {
                     ref = wr.get();
                     // A recovered value goes back into the LRU, which may push other entries into
                     // the weak map; a cleared reference is removed.
                     if (ref != null) {
                         //重新放入到lrucache中
                         lruCache.put(key, ref);
                     } else
                         weakCache.remove(key);
                 }
             }
             return ref;
         }
    }

    public void clear() {
        synchronized (this) {
            lruCache.evictAll();
            // The weak map is cleared after evictAll because evictAll reports every entry as
            // evicted, which refills it.
            weakCache.clear();
        }
    }
}
