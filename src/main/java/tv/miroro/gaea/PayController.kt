/*
 * Runs one Alipay or WeChat payment on behalf of an activity and reports its outcome. startPay
 * rejects a new request while paying is set, stores the trade and product parameters, tears down
 * any previous handler, then dispatches on the pay type. Each start method either offers to open
 * the provider's site when the app is missing or too old, or shows a spinner and hands all
 * parameters plus payCallback to a handler from PayHandlerFactory. The callback clears the paying
 * flag, hides the spinner and routes to the result methods, which toast, report a status string
 * through PayReporter and, on success, report the payment and post an RxBus message.
 */
package tv.miroro.gaea

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.Window
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.message.Message2
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.PayReportService
import tv.miroro.gaea.config.PayConfig
import tv.miroro.gaea.model.PayAppParam
import tv.miroro.gaea.model.PayProductParam
import tv.miroro.gaea.model.PayTradeParam
import tv.miroro.gaea.model.PayUserParam
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.ToastUtils

class PayController(private val activity: Activity, private val userParam: PayUserParam) {
    private val appParam: PayAppParam = CSPayManager.getAppParam()
    private var payHandler: PayHandler? = null
    private var tradeParam: PayTradeParam? = null
    private var productParam: PayProductParam? = null
    /**
     * Guards against starting a second payment while one is in progress; cancelPay and the cancel,
     * success and error callbacks reset it.
     */
    private var paying: Boolean = false
    private var progressDialog: ProgressDialog? = null
    private val wxApi: com.tencent.mm.opensdk.openapi.IWXAPI
    /**
     * Shared by every handler created here; onFinish only hides the spinner and leaves paying
     * untouched.
     */
    private val payCallback = object : PayHandler.PayCallback {
        override fun onFinish() {
            hideProgress()
        }

        override fun onCancel(payType: Int) {
            paying = false
            hideProgress()
            onPayCanceled()
        }

        override fun onSuccess(payType: Int) {
            paying = false
            hideProgress()
            onPaySuccess(payType)
        }

        override fun onProcessing() {
            ToastUtils.show(R.string.gaea_dealing)
        }

        // Code 0 is treated as an order error and -2 as a network error, neither of which reports
        // a result; any other code counts as a failed payment and reports status 1.
        override fun onError(payType: Int, code: Int) {
            paying = false
            hideProgress()
            when (code) {
                0 -> onOrderError()
                -2 -> ToastUtils.show(activity, R.string.gaea_net_error)
                else -> onPayFailed()
            }
        }
    }

    init {
        // The app id is registered on the WeChat API object once per controller, before any WeChat
        // payment can start.
        wxApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(activity.applicationContext, PayConfig.appId)
        wxApi.registerApp(PayConfig.appId)
    }

    fun startPay(tradeParam: PayTradeParam, productParam: PayProductParam?, payType: Int) {
        if (paying) {
            ToastUtils.show(R.string.gaea_paying)
            return
        }
        this.tradeParam = tradeParam
        this.productParam = productParam
        // Runs after the paying check, cancelling and dropping any earlier handler so the new
        // payment starts from a clean state.
        cancelPay()
        // Type 1 selects Alipay and 3 selects WeChat; any other value only shows an unsupported
        // toast.
        when (payType) {
            1 -> startAliPay()
            3 -> startWeChatPay()
            else -> ToastUtils.show(R.string.gaea_paytype_not_supported)
        }
    }

    private fun startWeChatPay() {
        // 支持支付的最低微信API版本
        if (wxApi.wxAppSupportAPI < 570425345) {
            paying = false
            // The negative button, labelled OK, opens the WeChat site only if some app can handle
            // the intent; the positive button, labelled Cancel, just dismisses.
            AlertDialog.Builder(activity).apply {
                setTitle(ResourceHelper.getString2(R.string.gaea_info_title))
                setMessage(ResourceHelper.getString2(R.string.gaea_pay_wx_dlg_info_content))
                setNegativeButton(ResourceHelper.getString2(R.string.gaea_ok), { di, _ ->
                    val uri = Uri.parse("http://weixin.qq.com/")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    if (IntentUtils.canResolve(activity, intent)) {
                        activity.startActivity(intent)
                    }
                    di?.dismiss()
                })
                setPositiveButton(ResourceHelper.getString2(R.string.gaea_cancel), WeChatDismissListener)
                create().show()
            }
        } else {
            showProgress(ResourceHelper.getString2(R.string.gaea_weixin))
            payHandler = PayHandlerFactory.create(3)
            payHandler?.attach(activity)
            payHandler?.pay(appParam, productParam, tradeParam, userParam, payCallback)
        }
    }

    private fun startAliPay() {
        if (!isAlipayInstalled(activity)) {//未安装支付宝
            paying = false
            AlertDialog.Builder(activity).apply {
                setTitle(ResourceHelper.getString2(R.string.gaea_info_title))
                setMessage(ResourceHelper.getString2(R.string.gaea_pay_alipay_dlg_info_content))
                setNegativeButton(ResourceHelper.getString2(R.string.gaea_ok), { di, _ ->
                    val uri = Uri.parse("https://www.alipay.com/")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    if (IntentUtils.canResolve(activity, intent)) {
                        activity.startActivity(intent)
                    }
                    di?.dismiss()
                })
                setPositiveButton(ResourceHelper.getString2(R.string.gaea_cancel), AlipayDismissListener)
                create().show()
            }
        } else {
            showProgress(ResourceHelper.getString2(R.string.gaea_ali_pay))
            payHandler = PayHandlerFactory.create(1)
            payHandler?.attach(activity)
            paying = true
            payHandler?.pay(appParam, productParam, tradeParam, userParam, payCallback)
        }
    }

    fun cancelPay() {
        payHandler?.cancel()
        payHandler = null
        paying = false
    }

    private fun showProgress(message: String) {
        // Showing a dialog on a finishing activity can fail with a window token error, so the
        // spinner is skipped then.
        if (isActivityFinishing()) return
        if (null == progressDialog) {
            progressDialog = ProgressDialog(activity)
            progressDialog?.apply {
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Not cancelable, so the user cannot dismiss the spinner while the handler is
                // working.
                setCancelable(false)
            }
        }
        progressDialog?.setMessage(message)
        progressDialog?.show()
    }

    private fun hideProgress() {
        progressDialog?.let {
            if (it.isShowing) {
                // Dropping the reference means the next showProgress builds a fresh dialog.
                it.cancel()
                progressDialog = null
            }
        }
    }

    private fun onOrderError() {
        paying = false
        ToastUtils.show(R.string.gaea_on_order_error)
    }

    private fun onPayFailed() {
        paying = false
        ToastUtils.show(R.string.gaea_on_pay_failed)
        reportResult("1")
    }

    private fun onPayCanceled() {
        paying = false
        ToastUtils.show(R.string.gaea_on_pay_canceled)
        reportResult("-1")
        PayReporter.reportCancel(tradeParam?.orderId)
    }

    private fun onPaySuccess(payType: Int) {
        paying = false
        ToastUtils.show(R.string.gaea_on_pay_success)
        reportResult("0")
        reportPaymentInfo(payType)
        RxBus.post(Message2(5, null))
    }

    /**
     * Status strings passed here are 0 for success, 1 for failure and -1 for cancellation.
     */
    private fun reportResult(status: String) {
        PayReporter.report(status, appParam, tradeParam, userParam)
    }

    /**
     * Reports only when user id, order id and amount are all non-empty. The amount is multiplied
     * by 100 and truncated to an integer, so a parsed 12.5 becomes 1250, sent with currency CNY.
     */
    private fun reportPaymentInfo(payType: Int) {
        val uid = userParam.userId
        if (uid.isNullOrEmpty()) return
        val orderId = tradeParam?.orderId
        if (orderId.isNullOrEmpty()) return
        val amount = tradeParam?.amount
        if (amount.isNullOrEmpty()) return
        val paymentType = when (payType) {
            1 -> "alipay"
            3 -> "wechatpay"
            else -> ""
        }
        // The router may return no service, in which case the ?. call skips reporting.
        Router.getInstance().get(PayReportService::class.java).apply {
            this?.reportPayment(uid!!, orderId!!, (AppContext.parseAmount(amount)*100).toInt(), "CNY", paymentType)
        }
    }

    private fun isActivityFinishing(): Boolean {
        return activity.isFinishing
    }

    /**
     * Checks whether any installed activity resolves the alipays scheme; a null or empty result
     * list means Alipay is treated as not installed.
     */
    private fun isAlipayInstalled(context: Context): Boolean {
        val packageManager = context.packageManager
        val mAlipayIntent = Intent(Intent.ACTION_VIEW)
        mAlipayIntent.data = Uri.parse("alipays://")
        val activities = packageManager.queryIntentActivities(mAlipayIntent, PackageManager.GET_RESOLVED_FILTER)
        return (activities != null && activities.size > 0)
    }

    /**
     * Both dismiss listeners are stateless singletons, so the dialogs keep no reference to the
     * controller through them.
     */
    private object WeChatDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, which: Int) {
            di?.dismiss()
        }
    }

    private object AlipayDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, which: Int) {
            di?.dismiss()
        }
    }
}
