package com.jalvebex.chudian.common.analysis

import android.support.annotation.Keep

import java.io.Serializable

/**
 * im上行点
 */
@Keep
data class FeedbackImBean(
        var logType: Int = 6,
        var creatorUid: Long = -1,
        var gender: String? = "",
        var age: Int = -1,
        var tagId: Long = -1,
        var tagName: String? = "",
        var gamemateLoc: String? = "",
        var gamemateId: Long = -1,
        var gameId: Long = -1,
        var gameName: String? = "",
        var amount: Long = -1,
        var content: String? = "",
        var type: Int = -1
) : Serializable
