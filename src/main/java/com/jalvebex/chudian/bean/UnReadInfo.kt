package com.jalvebex.chudian.bean

import java.io.Serializable

/**
 * The unread post messages shown over the home timeline: how many, and who wrote the latest.
 */
data class UnReadInfo(
        var count: Int = 0,
        var avatar: String? = null
) : Serializable
