package com.jalvebex.chudian.bean

import java.io.Serializable

/**
 * A page of post messages and the cursor of the next page.
 */
data class TimelineMsg(
        var message: List<TimeLineMsgBean>? = null,
        var breakpoint: String = ""
) : Serializable
