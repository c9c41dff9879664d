/*
 * A single callback carrying the breakpoint, which may be null.
 */
package com.jalvebex.chudian.ui.home

/**
 * Told by a home page that the home data should be fetched again from the given breakpoint.
 */
interface BreakpointListener {
    fun onBreakpoint(breakpoint: String?)
}
