package com.jalvebex.chudian.common.analysis

import android.support.annotation.Keep

import java.io.Serializable

/**
 * 动态卡片上行点
 */
@Keep
data class FeedbackDyUpBean(
        var logType: Int = 10,
        var timelineId: String?,
        var timelineUid: String?,
        var profession: Int?,
        var gender: String?,
        var age: Int?,
        var type: Int?
) : Serializable
