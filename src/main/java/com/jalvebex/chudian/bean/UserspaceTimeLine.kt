/*
 * Pairs a timeline count with a nullable image string list, both defaulted.
 */
package com.jalvebex.chudian.bean

data class UserspaceTimeLine(
        val timelineCount: Int = 0,
        val imgaeList: List<String>? = null
)
