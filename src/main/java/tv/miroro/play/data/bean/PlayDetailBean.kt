/*
 * Carries one gamemate's listing for a game: user, online status, game, area and rank names, order
 * count, price with unit, star rating, images, voice clip, slogan, evaluations and custom tags.
 */
package tv.miroro.play.data.bean

/**
 * Most fields default to empty strings, zero or false, but imageUrls, evaluationInfo and
 * customTagList have no default, so every constructor call must pass them.
 */
data class PlayDetailBean(
        var id: String? = "",
        var gamemate: UserBean? = null,
        var online: Boolean = false,
        var gameName: String? = "",
        var gameAreaName: String? = "",
        var gameRankName: String? = "",
        var orderCount: String? = "",
        var price: String? = "",
        var unit: String? = "",
        var starCount: Float = 0f,
        var imageUrls: List<String>?,
        var voice: String? = "",
        var voiceLength: Long = 0,
        var slogan: String? = "",
        var isSubscriber: Boolean = false,
        var evaluationInfo: EvaluationInfoList?,
        var customTagList: List<CustomTagBean>?
)
