package com.jalvebex.chudian.bean

/**
 * Mutable game record of id, name and icon, all nullable and with no defaults.
 */
data class GameBean(
        var id: String?,
        var name: String?,
        var icon: String?
)
