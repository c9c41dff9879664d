/*
 * Immutable value with an image URL, a duration and a skip flag; its defaults are empty strings,
 * zero and false.
 */
package com.jalvebex.chudian.bean

data class AppOpening(
        val reportIp: String? = "",
        val duration: Int = 0,
        val canSkip: Boolean = false,
        val imageUrl: String? = ""
)
