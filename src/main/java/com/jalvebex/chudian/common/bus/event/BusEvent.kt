package com.jalvebex.chudian.common.bus.event

/**
 * An app-wide event on RxBus: type 1 = signed in, 2 = signed out; state tells whether it holds.
 */
data class BusEvent(val type: Int, val state: Boolean)
