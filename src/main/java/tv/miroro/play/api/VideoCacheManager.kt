/*
 * Remembers an integer playback position per key in an LruWeakCache whose weigher counts every
 * entry as 1; looking up a key the cache does not hold returns 0.
 */
package tv.miroro.play.api

import tv.miroro.play.data.bean.VideoCacheInfo
import tv.miroro.zues.toolkit.cache.memory.LruWeakCache
import tv.miroro.zues.toolkit.cache.memory.SizeCalculator

object VideoCacheManager {

    /**
     * Only stored and read back here; savePosition and getPosition do not consult it.
     */
    @JvmStatic
    private var enabled = false

    @JvmStatic
    private val cache = LruWeakCache<VideoCacheInfo>(50, CacheWeigher)

    fun setEnabled(enabled: Boolean) {
        VideoCacheManager.enabled = enabled
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Null or empty keys are ignored, and an existing entry is updated in place rather than
     * replaced.
     */
    fun savePosition(key: String?, pos: Int) {
        if (!key.isNullOrEmpty()) {
            var info = cache.get(key)
            if (info == null) {
                info = VideoCacheInfo(pos)
                cache.put(key, info)
            }
            info?.pos = pos
        }
    }

    fun getPosition(key: String?): Int {
        val info = cache.get(key)
        return info?.pos ?: 0
    }

    fun clear() {
        cache.clear()
    }

    private object CacheWeigher : SizeCalculator<VideoCacheInfo> {
        override fun sizeOf(key: String?, info: VideoCacheInfo?): Int {
            return 1
        }

    }
}
