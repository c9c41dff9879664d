/*
 * Adapts a Kotlin lambda to an RxJava Action, so Completable.fromAction can run it.
 */
package tv.miroro.play.ui.im.conversation

import io.reactivex.functions.Action

internal class FunctionAction(private val function: () -> Unit) : Action {
    override fun run() {
        function.invoke()
    }
}
