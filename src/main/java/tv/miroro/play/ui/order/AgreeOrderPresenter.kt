/*
 * Sends the accept request for the order the dialog bound and reports the outcome back to
 * AgreeOrderDialog. On a reply with data, it copies the new state and remaining finish time into
 * the shared OrderInfo, posts it as Event 5, then tells the dialog it succeeded.
 */
package tv.miroro.play.ui.order

import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.im.client.order.OrderInfo
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.event.Event
import tv.miroro.zues.event.RxBus

class AgreeOrderPresenter : ValueHolder<AgreeOrderDialog>() {

    /**
     * Empty until the dialog's bindOrder sets it.
     */
    internal var orderId: String? = ""

    var orderInfo: OrderInfo? = null

    fun agree() {
        PlayApi.agreeStartNow(orderId, object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(entry: String?, response: JSONObject?) {
                // If the dialog has detached, the reply is dropped and the order is left
                // unchanged.
                if (hasValue()) {
                    val data = response?.optJSONObject("data")
                    if (data != null) {
                        // Missing keys fall back to state 2 and a remaining finish time of 0.
                        val state = data.optInt("state", 2)
                        val finishTime = data.optLong("remainFinishTime", 0)
                        orderInfo?.let {
                            it.state = state
                            it.meta?.remainFinishTime = finishTime
                            // Posted only when orderInfo is set, so listeners receive the updated
                            // object.
                            RxBus.post(Event(5, orderInfo))
                        }
                        value?.onOperateResult(true, 0, "")
                    } else {
                        // A reply without "data" is reported as a failure with code -1 and an
                        // empty reason.
                        onFailure(-1, "", entry)
                    }
                }
            }

            override fun onFailure(code: Int, reason: String?, entry: String?) {
                value?.onOperateResult(false, code, reason)
            }
        })
    }
}
