/*
 * Send callback for ImApi.sendMessage that ignores start, success and failure.
 */
package tv.miroro.play.ui.im

import tv.miroro.basis.router.api.callback.ResultCallback
import tv.miroro.im.client.message.ImMessage

internal class ImMessageCallback : ResultCallback<ImMessage> {
    override fun onStart() {}

    override fun onSuccess(obj: ImMessage) {}

    override fun onFailure(code: Int, message: String?, throwable: Throwable?) {}
}
