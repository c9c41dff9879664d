/*
 * Holds an image's URL strings and an optional File; callers must always pass file.
 */
package tv.miroro.play.data.bean

import java.io.File

data class ImageBean(
    var fullUrl: String?="",
    var file: File?,
    var url: String?="",
    var fromLocal: Boolean =false
)
