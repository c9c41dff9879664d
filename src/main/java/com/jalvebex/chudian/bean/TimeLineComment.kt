package com.jalvebex.chudian.bean

import java.io.Serializable

/**
 * 评论
 */
data class TimeLineComment (
        var id: String?,
        var comment: String?,
        var createdTime: Long?,
        var creator: TimeLineCreator?
): Serializable
