/*
 * Serializable, mutable holder of one entry's display data: profile text, price, online state,
 * voice clip, video, counts and tag styling, most with empty or zero defaults.
 */
package tv.miroro.play.data.bean

import java.io.Serializable

/**
 * positionInRv starts at -1 rather than a valid index, and _sc starts null; isPlaying and
 * currentVoiceSecond keep playback state beside the data.
 */
data class Meta(
     var rightStr: String? = "",
     var gameName: String? = "",
     var gender: String? = "",
     var price: String? = "",
    var leftStr: String? = "",
    var age: String? = "",
    var online: Boolean = false,
    var voice: String? = "",//语音的url
    var unit: String? = "",
    var voiceLength: Long = 0,
    var displayTag: String? = "",
    var displayTagBackground: String? = "",
    var displayTagColor: String? = "",
    var totalCount: Long = 0,
    var fansCount: Long = 0,
    var lastLoginTime: Long = 0,
    var videoKey: String? = "",
    var video: String? = "",
    var gamemateId: String? = "",
    var signature: String? = "",
    var isSubscribe: Boolean = false,
    var isPlaying: Boolean = false,
    var currentVoiceSecond: Long = 0,
    var positionInRv: Int = -1,
    var _sc: String? = null
):Serializable
