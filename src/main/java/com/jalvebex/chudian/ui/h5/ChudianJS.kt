/*
 * Exposes app features to a web page through two routes: the @JavascriptInterface methods, which
 * take a JSON string and act on one or two fields, and JsBridge handlers ("isLogin", "upload", and
 * a default), which answer through a JsCallback with a serialized Result of code, message and
 * data. The constructor registers the handlers, but init() must then be called to inject the
 * methods and subscribe to RxBus events. destroy() undoes this. Two pieces of state live between
 * calls: payWrapper, reused across payments until an event or destroy() drops it, and callbacks,
 * which holds each upload callback until the matching H5UploadEvent arrives. Most methods do
 * nothing when their input is empty, malformed or missing the expected field.
 */
package com.jalvebex.chudian.ui.h5

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.annotation.Keep
import android.view.View
import android.webkit.JavascriptInterface
import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.H5PayBean
import com.jalvebex.chudian.bean.H5UploadBean
import com.jalvebex.chudian.bean.event.H5UploadEvent
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.bootstrap.UpdateManager
import com.jalvebex.chudian.cdupdate.update.NotificationUpdate
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.message.Message2
import com.jalvebex.chudian.common.service.DataProvider
import com.jalvebex.chudian.common.service.MineRouteService
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.user.UserService
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.gaea.PayController
import tv.miroro.gaea.model.PayProductParam
import tv.miroro.gaea.model.PayTradeParam
import tv.miroro.gaea.model.PayUserParam
import tv.miroro.widget.jsbridge.JsBridge
import tv.miroro.widget.jsbridge.JsCallback
import tv.miroro.widget.jsbridge.JsHandler
import tv.miroro.widget.webview.BaseMiroroJS
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.ImageDownloader
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog
import java.util.HashMap
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

@Keep
class ChudianJS(context: Context, jsbridge: JsBridge) : BaseMiroroJS(context, jsbridge) {

    /**
     * Built on the first pay() from the then-current user data and reused by later payments. It is
     * cancelled and nulled by destroy() and by Message2 events 1 and 2, so the next pay() builds a
     * fresh controller.
     */
    private var payWrapper: PayController? = null
    /**
     * Holds pending upload callbacks, keyed by the random UUID stamped into each H5UploadBean. An
     * entry leaves the map only when an H5UploadEvent carries its UUID.
     */
    private var callbacks: MutableMap<String, JsCallback> = HashMap()

    /**
     * Set by checkAppUpdate() once an update check starts from an Activity. destroy() reads it to
     * decide whether to hide the UpdateManager dialog, then resets it.
     */
    var clearContext:Boolean = false

    init {
        // Any bridge call whose name has no registered handler gets code -2 with the not-found
        // message, so the page's callback always receives a reply.
        mBridge.setDefaultHandler(object : JsHandler {
            override fun handle(name: String?, callback: JsCallback?) {
                val result = Result()
                result.code = -2
                result.message = ResourceHelper.getString2(R.string.main_jsbridge_handler_not_found)
                result.data = ""
                callback?.send(toJson(result))
            }
        })
        // Handlers are registered in the constructor, so they already exist when init() later
        // injects the interface methods.
        registerIsLogin()
        registerUpload()
    }

    /**
     * Result objects are serialized through JsonUtils, so the return value may be null when
     * serialization yields nothing.
     */
    override fun toJson(obj: Any?): String? {
        return JsonUtils.toJson(obj)
    }

    /**
     * Adds to the base class's exclusion set rather than replacing it. This keeps lifecycle,
     * registration and event methods out of what the page can call.
     */
    override fun namesShouldNotInjected(): MutableSet<String> {
        val names = super.namesShouldNotInjected()
        names.addAll(
                setOf("constructor",
                        "toJson",
                        "namesShouldNotInjected",
                        "init",
                        "destroy",
                        "registerUpload",
                        "onH5UploadEvent",
                        "registerIsLogin"))
        return names
    }

    fun init() {
        inject()
        RxBus.register(this)
    }

    /**
     * Cancels any running payment, hides the update dialog only if checkAppUpdate() started one,
     * then unsubscribes. After this, uploads still in callbacks never get their reply.
     */
    fun destroy() {
        payWrapper?.cancelPay()
        payWrapper = null

        if (clearContext) {
            UpdateManager.hideDialog()
            clearContext = false
        }

        RxBus.unregister(this)
    }

    @JavascriptInterface
    fun getJsVersion(): Map<String, Any> {
        Router.logger().log("KasWebview", "getJsVersion:$JS_VERSION")
        val map = HashMap<String, Any>()
        map.put("jsVersion", JS_VERSION)
        return map
    }

    @JavascriptInterface
    fun closeView() {
        Router.logger().log("KasWebview", "closeView: not implementioned")
    }

    @JavascriptInterface
    fun getToken(): Map<String, Any?> {
        Router.logger().log("KasWebview", "getToken")
        val map = HashMap<String, Any?>()
        val dataProvider = Router.getInstance().get(DataProvider::class.java)
        val token = dataProvider?.getString("token", "") ?: ""
        map.put("token", token)
        return map
    }



    @JavascriptInterface
    fun copyBoard(jsonStr: String?) {
        Router.logger().log("KasWebview", "copyBoard：" + jsonStr)
        if (!jsonStr.isNullOrEmpty()) {
            var text: String? = ""
            try {
                text = JSONObject(jsonStr).optString("text")
            } catch (e: Exception) {
            }

            if (!text.isNullOrEmpty()) {
                val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.text = text
                ToastUtils.show(R.string.main_copyboard_success)
            }
        }
    }

    @Subscribe
    fun onChudianEvent(message: Message2) {
        when (message.what) {
            1 -> {
                payWrapper?.cancelPay()
                payWrapper = null
            }
            2 -> {
                payWrapper?.cancelPay()
                payWrapper = null
            }
            5 -> {
                ToastUtils.show(R.string.main_pay_success_toast)
            }
        }
    }

    @JavascriptInterface
    fun pay(jsonStr: String?) {
        Router.logger().log("KasWebview", "pay:$jsonStr")
        val activity = mContext as? Activity?
        activity?.let {
            val type = object : TypeToken<H5PayBean>() {}.type
            var bean = JsonUtils.fromJson<H5PayBean>(jsonStr, type)
            bean?.let {
                AppInitializer.initGaea()

                if (AppInitializer.checkLoginAndRedirect(mContext, null)) {
                    // The controller is created only once. Its user data (uid, nickname, avatar,
                    // token, phone; userName always empty) reflects the user at that moment, while
                    // the trade and product parameters are rebuilt on every call.
                    if (payWrapper == null) {
                        val userService = Router.getInstance().get(UserService::class.java)
                        val dataProvider = Router.getInstance().get(DataProvider::class.java)
                        val param = PayUserParam()
                        param.userId = dataProvider?.getString("uid", "")
                        param.userName = ""
                        param.nickname = userService?.getNickname()
                        param.avatar = userService?.getAvatar()
                        param.token = dataProvider?.getString("token", "")
                        param.phone = userService?.getPhone()
                        payWrapper = PayController(activity, param)
                    }
                    val tradeParam = PayTradeParam()
                    tradeParam.orderId = bean.tradeNo
                    tradeParam.amount = bean.amount
                    tradeParam.fromView = bean._fromView
                    tradeParam.fromPos = bean._fromPos
                    val productParam = PayProductParam()
                    productParam.productId = bean.productId
                    payWrapper?.startPay(tradeParam, productParam, bean.payType)
                }
            }
        }
    }

    @JavascriptInterface
    fun balanceLess() {
        Router.logger().log("KasWebview", "balanceLess")
        // Opens the balance-less dialog on the bridge's context, with no arguments from the page.
        Navigator.openBalanceLessDialog(mContext)
    }

    @JavascriptInterface
    fun savePicture(jsonStr: String?) {
        Router.logger().log("KasWebview", "savePicture:$jsonStr")
        if (!jsonStr.isNullOrEmpty()) {
            var picUrl: String = ""
            try {
                val obj = JSONObject(jsonStr)
                picUrl = obj.optString("picUrl")
            } catch (e: JSONException) {
            }

            if (!picUrl.isNullOrEmpty()) {
                val dialog=SweetAlertDialog(mContext)
                        .setCancelClickListener(DismissListener)
                        .setConfirmClickListener(SaveImageListener(picUrl))
                        .setCancelText(mContext.getString(R.string.main_alert_cancel))
                        .setConfirmText(mContext.getString(R.string.main_alert_confirm))
                        .setContentText(mContext.getString(R.string.main_download_img))
                dialog.show()
            }
        }
    }

    @JavascriptInterface
    fun swipeEnable(jsonStr: String?) {
        Router.logger().log("KasWebview", "swipeEnable: $jsonStr")
        Router.logger().log("KasWebview", "swipeEnable: not implementioned")
    }

    @JavascriptInterface
    fun enableHardware(jsonStr: String?) {
        Router.logger().log("KasWebview", "enableHardware: $jsonStr")
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                val obj = JSONObject(jsonStr)
                val enableHardware = obj.optBoolean("enableHardware", false)
                val view = mBridge?.getWebView()
                view?.setLayerType(if (enableHardware) View.LAYER_TYPE_HARDWARE else View.LAYER_TYPE_SOFTWARE, null)
            } catch (e: Exception) {
            }
        }
    }

    @JavascriptInterface
    fun h5(data: String?) {
        if (!data.isNullOrEmpty()) {
            var url: String? = ""
            try {
                val obj = JSONObject(data)
                url = obj.optString("url")
            } catch (e: Exception) {
            }

            if (!url.isNullOrEmpty()) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (IntentUtils.canResolve(mContext, intent)) {
                    mContext.startActivity(intent)
                }
            }
        }
    }

    @JavascriptInterface
    fun innerH5(data: String?) {
        if (!data.isNullOrEmpty()) {
            var url: String? = ""
            var title: String? = ""
            try {
                val obj = JSONObject(data)
                url = obj.optString("url")
                title = obj.optString("title")
            } catch (e: Exception) {
            }

            if (!url.isNullOrEmpty()) {
                Navigator.openH5(mContext, url, title)
            }
        }
    }


    @JavascriptInterface
    fun userSpace(data: String?) {
        if (!data.isNullOrEmpty()) {
            var uid: String? = ""
            try {
                val obj = JSONObject(data)
                uid = obj.optString("uid")
            } catch (e: Exception) {
            }

            if (!uid.isNullOrEmpty()) {
                val param=HashMap<String,Any>()
                param.put("_fromView","1")
                Navigator.openUserspace(mContext, uid,param)
            }
        }
    }

    @JavascriptInterface
    fun logout(data: String?) {
        try {
            val obj = JSONObject(data)
           obj.optBoolean("isToRoot",false)
        } catch (e: Exception) {
        }
        val params = HashMap<String?, Any?>()
        params.put("_fromView", "1")
        LoginManager.logout(mContext, params)
    }

    @JavascriptInterface
    fun openGamemateOrderDetail(jsonStr: String?) {
        if (!jsonStr.isNullOrEmpty()) {
            var orderId: String? = ""
            try {
                val obj = JSONObject(jsonStr)
                orderId = obj.optString("orderId")
            } catch (e: Exception) {
            }

            if (!orderId.isNullOrEmpty()) {
                val service = Router.getInstance().get(MineRouteService::class.java)
                service?.openOrderDetail(mContext, orderId)
            }
        }
    }

    @JavascriptInterface
    fun checkAppUpdate(){
        var activity=mContext as? Activity?
        activity?.let {
            NotificationUpdate.getOrCreate(it)
            clearContext = true
            UpdateManager.checkUpdate(true,true)
        }

    }



    private fun registerIsLogin() {
        // Always replies with code 0 and data {"isLogin": bool}. Each branch fills data before
        // send(), because serialization happens at send time.
        mBridge.registerHandler("isLogin", object : JsHandler {
            override fun handle(name: String?, callback: JsCallback?) {
                Router.logger().log("KasWebview", "isLogin")
                val result = Result()
                result.code = 0
                result.message = ""
                val data = HashMap<String, Any>()
                result.data = data

                // Checked first, so an offline user gets a toast and false without being sent to
                // the login screen or hitting the server.
                if (!IntentUtils.isNetworkAvailable()) {
                    ToastUtils.show(R.string.main_no_available_network)
                    data.put("isLogin", false)
                    callback?.send(JsonUtils.toJson(result))
                    return
                }
                val params = HashMap<String, Any>()
                params.put("_fromView", "1")
                // With no local login, the reply is false and the login screen opens. With a local
                // login, the server's verifyToken decides, and a failed verification also opens
                // the login screen.
                if (!LoginManager.isLoggedIn()) {
                    data.put("isLogin", false)
                    callback?.send(JsonUtils.toJson(result))
                    Navigator.openLogin(mContext, params)
                } else {
                    GameMateApi.verifyToken(object : HttpCallback() {
                        override fun onStart() {
                        }

                        override fun onSuccess(msg: String?, json: JSONObject?) {
                            data.put("isLogin", true)
                            callback?.send(JsonUtils.toJson(result))
                        }

                        override fun onFailure(code: Int, msg: String?, extra: String?) {
                            data.put("isLogin", false)
                            callback?.send(JsonUtils.toJson(result))
                            Navigator.openLogin(mContext, params)
                        }

                    })
                }
            }

        })
    }

    private fun registerUpload() {
        // The handler's name argument carries the JSON payload. Empty or unparseable input gets
        // RESULT_OK at once, so the page is not left waiting. Otherwise the reply is deferred to
        // onH5UploadEvent.
        mBridge?.let {
            it.registerHandler("upload", object : JsHandler {
                override fun handle(name: String?, callback: JsCallback?) {
                    if (name.isNullOrEmpty()) {
                        callback?.send(RESULT_OK)
                    } else {
                        val type = object : TypeToken<H5UploadBean?>() {}.type
                        val bean = JsonUtils.fromJson<H5UploadBean?>(name, type)
                        bean?.let {
                            // This UUID travels with the bean to the upload screen and comes back
                            // in the H5UploadEvent, tying the result to the stored callback.
                            val uuid = UUID.randomUUID().toString()
                            bean.uuid = uuid
                            callback?.let {
                                callbacks.put(uuid, it)
                            }
                            Navigator.openH5Upload(mContext, bean)
                        } ?: run {
                            callback?.send(RESULT_OK)
                        }
                    }
                }
            })
        }
    }

    @Subscribe
    fun onH5UploadEvent(event: H5UploadEvent) {
        val uuid = event.uuid
        val callback = callbacks.remove(uuid)
        callback?.let {
            val result = Result()
            result.code = 0
            result.message = ""
            val imageInfoList = event.result ?: emptyList()
            val data = HashMap<String, Any>()
            data.put("pictures", imageInfoList)
            result.data = data
            val json = JsonUtils.toJson(result)
            Router.logger().log("KasWebview", json)
            it.send(json)
        }
    }

    companion object {
        /**
         * RESULT_OK is serialized once, with code 0, an empty message and empty data. It falls
         * back to an empty string if the serializer returns null, and getResultOk() shares it with
         * other code.
         */
        const val JS_VERSION = 1
        private val RESULT_OK: String = JsonUtils.toJson(Result(0, "", emptyMap<String, Any>())) ?: ""
        fun getResultOk(): String {
            return RESULT_OK
        }
    }

    /**
     * A stateless singleton shared by every save dialog; cancelling only dismisses.
     */
    private object DismissListener : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
            sweetAlertDialog.dismiss()
        }

    }

    /**
     * Captures the URL for the confirm button. The dialog is dismissed before the download into
     * the public Pictures directory starts.
     */
    private class SaveImageListener(private val picUrl: String) : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
            sweetAlertDialog.dismiss()
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            ImageDownloader.download(picUrl, dir.absolutePath, DownloadResultListener)
        }

        private object DownloadResultListener : ImageDownloader.DownloadCallback {
            /**
             * Shows the saved path on success and a failure message otherwise, using the
             * application's resources rather than the bridge's context.
             */
            override fun onResult(success: Boolean, path: String?) {
                if (success) {
                    ToastUtils.show(Router.application().getString(R.string.main_img_already_download, path))
                } else {
                    ToastUtils.show(Router.application().getString(R.string.main_download_fail))
                }
            }
        }
    }
}
