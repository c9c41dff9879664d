package com.jalvebex.chudian.bean

/**
 * Mutable image entry whose URL defaults to null, mode to 2 and placeholder to -1.
 */
data class GalleryImageItem(
        var url: String? = null,
        var mode: Int = 2,
        var placeHolder: Int = -1
)
