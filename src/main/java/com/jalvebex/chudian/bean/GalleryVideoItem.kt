package com.jalvebex.chudian.bean

/**
 * Mutable video entry with cover and play URLs; by default it uses scale type 1, a zero target
 * size, muted playback and mode 2.
 */
data class GalleryVideoItem(
        var fid: String? = null,
        var cover: String? = null,
        var playUrl: String? = null,
        var scaleType: Int = 1,
        var targetWidth: Int = 0,
        var targetHeight: Int = 0,
        var mute: Boolean = true,
        var mode: Int = 2
)
