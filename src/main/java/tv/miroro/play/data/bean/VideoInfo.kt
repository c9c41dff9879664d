/*
 * Nullable cover and video key/URL pairs, made Serializable for Java serialization.
 */
package tv.miroro.play.data.bean

import java.io.Serializable

data class VideoInfo(
        var coverKey: String?, var coverUrl: String?,
        var videoKey: String?, var videoUrl: String?
):Serializable
