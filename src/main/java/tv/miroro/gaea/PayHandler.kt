/*
 * The contract each payment method implements. attach gives it a context, pay starts one payment
 * and reports through PayCallback, and cancel drops the pending callback so no outcome reaches it.
 */
package tv.miroro.gaea

import android.app.Activity
import tv.miroro.gaea.model.PayAppParam
import tv.miroro.gaea.model.PayProductParam
import tv.miroro.gaea.model.PayTradeParam
import tv.miroro.gaea.model.PayUserParam

/**
 * One way to pay (Alipay, WeChat). The outcome reaches the PayCallback on the main thread.
 */
interface PayHandler {
    fun attach(activity: Activity)

    fun pay(appParam: PayAppParam, productParam: PayProductParam?, tradeParam: PayTradeParam?,
            userParam: PayUserParam, callback: PayCallback)

    fun cancel()

    interface PayCallback {
        // Both handlers call onFinish first, before the outcome call.
        fun onFinish()

        fun onCancel(payType: Int)

        fun onSuccess(payType: Int)

        fun onProcessing()

        /** code 0: the order is wrong; -2: no network; other codes: the payment failed. */
        fun onError(payType: Int, code: Int)
    }
}
