/*
 * Accepts any error and does nothing with it.
 */
package com.jalvebex.chudian.ui.home

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
    }

}
