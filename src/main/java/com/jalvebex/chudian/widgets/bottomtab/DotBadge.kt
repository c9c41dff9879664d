/*
 * Lets a view show or hide a small dot marker.
 */
package com.jalvebex.chudian.widgets.bottomtab

interface DotBadge {
    fun showDot(show: Boolean)
}
