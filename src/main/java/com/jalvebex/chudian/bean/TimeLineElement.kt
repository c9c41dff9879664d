package com.jalvebex.chudian.bean

import java.io.Serializable

/**
 * The body of a timeline post: its text and its attachments (images or one video).
 */
data class TimeLineElement(
        var content: String? = null,
        var elements: List<TimeLineAttachment>? = null
) : Serializable
