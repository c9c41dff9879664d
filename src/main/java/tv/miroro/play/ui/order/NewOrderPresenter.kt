/*
 * Sends accept and reject requests for one order id and forwards each outcome to the matching
 * NewOrderDialog callback. The response body is not read: success reports code 0 and an empty
 * message, and failure passes the code and reason through.
 */
package tv.miroro.play.ui.order

import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi

class NewOrderPresenter : ValueHolder<NewOrderDialog>() {

    /**
     * Starts empty and is sent as is unless set first.
     */
    internal var orderId: String? = ""

    fun accept() {
        PlayApi.receiveOrder(orderId, object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(entry: String?, response: JSONObject?) {
                // The success callback fires only while a dialog is held.
                if (hasValue()) {
                    value?.onAcceptResult(true, 0, "")
                }
            }

            override fun onFailure(code: Int, reason: String?, entry: String?) {
                // Failure calls the dialog through value? without checking hasValue first.
                value?.onAcceptResult(false, code, reason)
            }
        })
    }

    fun reject() {
        PlayApi.rejectOrder(orderId, object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(entry: String?, response: JSONObject?) {
                if (hasValue()) {
                    value?.onRejectResult(true, 0, "")
                }
            }

            override fun onFailure(code: Int, reason: String?, entry: String?) {
                value?.onRejectResult(false, code, reason)
            }
        })
    }

}
