package tv.miroro.play.data.bean

import java.io.Serializable

/** One entry of a feed panel (user, banner, video...). */
data class CommonBean(
        var name: String? = null,
        var cover: String? = null,
        var targetKey: String? = null,
        var type: String? = null,
        var meta: Meta? = null
) : Serializable
