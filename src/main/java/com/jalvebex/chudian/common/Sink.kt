package com.jalvebex.chudian.common

/**
 * These functions replace these:
 * * Consumer
 * * Action
 */
object Sink {
    /**
     * Lets callers pass a no-op where an Action or Consumer is expected.
     */
    fun run() {
        // no-op
    }

    fun accept(@Suppress("UNUSED_PARAMETER") obj: Any) {
        // no-op
    }
}
