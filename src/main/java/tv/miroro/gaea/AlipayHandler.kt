/*
 * Handles one Alipay payment per call. pay checks for an attached activity and an order number,
 * stores the callback, builds the order string and runs the blocking PayTask call on a new thread.
 * The status is posted back to the main looper, where deliver turns it into onFinish plus one
 * outcome call. cancel clears the stored callback, so a late result is dropped.
 */
package tv.miroro.gaea

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import tv.miroro.gaea.model.PayAppParam
import tv.miroro.gaea.model.PayProductParam
import tv.miroro.gaea.model.PayTradeParam
import tv.miroro.gaea.model.PayUserParam
import java.lang.ref.WeakReference

/**
 * Pays through Alipay: PayTask.payV2 runs on a worker thread and its resultStatus decides the
 * outcome: 9000 paid, 8000/6004 processing, 6001 cancelled, 6002 no network, others failed.
 */
class AlipayHandler : PayHandler {
    /**
     * The activity is held weakly so this handler does not keep a finished activity alive; attach
     * must come before pay.
     */
    private var activityRef: WeakReference<Activity>? = null
    @Volatile
    private var callback: PayHandler.PayCallback? = null
    private val main = Handler(Looper.getMainLooper())

    override fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    override fun pay(appParam: PayAppParam, productParam: PayProductParam?, tradeParam: PayTradeParam?,
                     userParam: PayUserParam, callback: PayHandler.PayCallback) {
        val activity = activityRef?.get()
        // A missing activity or an empty order number fails at once with code 0, and the stored
        // callback is left untouched.
        if (activity == null || tradeParam?.orderId.isNullOrEmpty()) {
            callback.onFinish()
            callback.onError(PayHandlerFactory.TYPE_ALIPAY, 0)
            return
        }
        this.callback = callback
        // For example, order A1, amount 12.5, no product and no user id give
        // out_trade_no=A1&total_amount=12.5&product_id=&buyer_id=.
        val orderInfo = "out_trade_no=" + tradeParam?.orderId +
                "&total_amount=" + (tradeParam?.amount ?: "") +
                "&product_id=" + (productParam?.productId ?: "") +
                "&buyer_id=" + (userParam.userId ?: "")
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            // payV2 blocks until the Alipay flow ends, so it runs off the main thread. A null
            // result map gives a null status, which ends as error code 1.
            main.post { deliver(result?.get("resultStatus")) }
        }.start()
    }

    private fun deliver(status: String?) {
        val cb = callback ?: return
        cb.onFinish()
        when (status) {
            "9000" -> cb.onSuccess(PayHandlerFactory.TYPE_ALIPAY)
            "8000", "6004" -> { cb.onProcessing(); return }
            "6001" -> cb.onCancel(PayHandlerFactory.TYPE_ALIPAY)
            "6002" -> cb.onError(PayHandlerFactory.TYPE_ALIPAY, -2)
            else -> cb.onError(PayHandlerFactory.TYPE_ALIPAY, 1)
        }
        callback = null
    }

    override fun cancel() {
        callback = null
    }
}
