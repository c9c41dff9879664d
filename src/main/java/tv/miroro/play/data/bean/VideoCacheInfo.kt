/*
 * Holds one mutable integer position, which starts at zero.
 */
package tv.miroro.play.data.bean

data class VideoCacheInfo(var pos: Int = 0)
