/*
 * Keeps one flag per tab in a ConcurrentHashMap, so any thread may set or read it. For the mine
 * tab a pending update from DeviceHelper wins, so setRedDot(TAB_MINE, false) cannot hide the dot.
 * A tab that was never set reads false.
 */
package com.jalvebex.chudian.bootstrap

import java.util.concurrent.ConcurrentHashMap

/**
 * The red dots of the main tabs (0 home, 1 messages, 2 mine): set by whoever has news for a tab;
 * the mine tab also shows one while an update is waiting.
 */
object RedDotManager {
    const val TAB_HOME = 0
    const val TAB_MESSAGE = 1
    const val TAB_MINE = 2

    private val dots = ConcurrentHashMap<Int, Boolean>()

    fun setRedDot(tabId: Int, show: Boolean) {
        dots[tabId] = show
    }

    fun hasRedDot(tabId: Int): Boolean {
        if (tabId == TAB_MINE && DeviceHelper.hasUpdate()) {
            return true
        }
        return dots[tabId] == true
    }
}
