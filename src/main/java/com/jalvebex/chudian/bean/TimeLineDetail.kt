package com.jalvebex.chudian.bean

import java.io.Serializable

/**
 * 包括了评论信息的时间轴详情Bean
 */
data class TimeLineDetail(
        var timeline: TimeLine?,
        var comment: TimeLineComments?
): Serializable
