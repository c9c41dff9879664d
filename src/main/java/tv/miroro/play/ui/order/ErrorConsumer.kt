/*
 * An RxJava Consumer that accepts any Throwable and does nothing.
 */
package tv.miroro.play.ui.order

import io.reactivex.functions.Consumer

internal object ErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
    }

}
