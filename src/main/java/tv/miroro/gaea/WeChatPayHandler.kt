/*
 * Handles one WeChat payment per call. pay checks for an attached context and an order number,
 * registers a local receiver for the three outcome actions, then sends a PayReq built from the app
 * id, order number and product id. The receiver turns the broadcast into onFinish plus one outcome
 * call, then calls cancel. cancel unregisters the receiver and clears the callback, so each pay
 * gets at most one outcome.
 */
package tv.miroro.gaea

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import tv.miroro.gaea.model.PayAppParam
import tv.miroro.gaea.model.PayProductParam
import tv.miroro.gaea.model.PayTradeParam
import tv.miroro.gaea.model.PayUserParam

/**
 * Pays through WeChat: sends a PayReq with the WeChat open SDK; the outcome comes back from
 * WXPayEntryActivity as the local broadcasts com.kascendpay.success / canceled / failed.
 */
class WeChatPayHandler : PayHandler {
    private var context: Context? = null
    private var callback: PayHandler.PayCallback? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            val cb = callback ?: return
            cb.onFinish()
            when (intent?.action) {
                ACTION_SUCCESS -> cb.onSuccess(PayHandlerFactory.TYPE_WECHAT)
                ACTION_CANCELED -> cb.onCancel(PayHandlerFactory.TYPE_WECHAT)
                else -> cb.onError(PayHandlerFactory.TYPE_WECHAT, 1)
            }
            cancel()
        }
    }

    override fun attach(activity: Activity) {
        // The application context outlives the activity; it registers and unregisters the
        // receiver.
        context = activity.applicationContext
    }

    override fun pay(appParam: PayAppParam, productParam: PayProductParam?, tradeParam: PayTradeParam?,
                     userParam: PayUserParam, callback: PayHandler.PayCallback) {
        val ctx = context
        if (ctx == null || tradeParam?.orderId.isNullOrEmpty()) {
            callback.onFinish()
            callback.onError(PayHandlerFactory.TYPE_WECHAT, 0)
            return
        }
        this.callback = callback
        // The receiver is registered before sendReq, so a broadcast that comes back quickly is not
        // missed.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, IntentFilter().apply {
            addAction(ACTION_SUCCESS)
            addAction(ACTION_CANCELED)
            addAction(ACTION_FAILED)
        })
        val api = WXAPIFactory.createWXAPI(ctx, appParam.appId)
        val req = PayReq().apply {
            appId = appParam.appId
            prepayId = tradeParam?.orderId
            extData = productParam?.productId
        }
        // On a false return the payment ends as error 1, and cancel removes the receiver
        // registered above.
        if (!api.sendReq(req)) {
            callback.onFinish()
            callback.onError(PayHandlerFactory.TYPE_WECHAT, 1)
            cancel()
        }
    }

    override fun cancel() {
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }
        callback = null
    }

    companion object {
        const val ACTION_SUCCESS = "com.kascendpay.success"
        const val ACTION_CANCELED = "com.kascendpay.canceled"
        const val ACTION_FAILED = "com.kascendpay.failed"
    }
}
