/*
 * Holds one timeline entry with Int counters and flags that default to zero; when it is
 * serialized, non-null creator and element objects must be serializable too.
 */
package com.jalvebex.chudian.bean

import java.io.Serializable

data class TimeLine(
    var id :String?,
    var type :String?,
    var status :Int = 0,
    var upCount :Int = 0,
    var replyCount :Int = 0,
    var isSubscribe :Int= 0,
    var isUp :Int = 0,
    var distance :String?,
    var creator : TimeLineCreator?,
    var createdTime :String?,
    var element : TimeLineElement?
):Serializable
