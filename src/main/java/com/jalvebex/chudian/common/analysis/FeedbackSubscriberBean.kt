/*
 * Holds one serializable feedback record of log type 9; every other field must be passed
 * explicitly.
 */
package com.jalvebex.chudian.common.analysis

import android.support.annotation.Keep
import java.io.Serializable

/**
 * Keeps the class and its names intact under code shrinking.
 */
@Keep
data class FeedbackSubscriberBean(

        var logType: Int = 9,

        var creatorUid: String?,//被约玩咖id

        var profession: Int?,

        var gender: String?,

        var age: Int?,

        var subscriberType: Int?//0粉丝，1关注

) : Serializable
