package com.jalvebex.chudian.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * 评论
 */
data class TimeLineComments (
        var count: Int?,
        var items: ArrayList<TimeLineComment>?,
        var breakpoint: String?
): Serializable
