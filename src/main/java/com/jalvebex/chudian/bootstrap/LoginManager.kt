/*
 * Keeps the signed-in user session as a process-wide singleton: login by cached token or SMS code,
 * verifying the current token, logging out and wiping local session data. Each entry point builds
 * a LoginData, posts a delayed progress-dialog message to a main-looper handler, then starts a
 * GameMateApi request. The request's callback parses a Response<MyUserInfo?> and hands it to
 * onLoginSuccess, which hands anything incomplete to notifyLoginFailed. A successful login stores
 * currentUser and pushes uid and token into DataProvider, DeviceHelper, crash reporting, push and
 * RxBus; clearLoginData undoes that set. Dialogs and toasts are driven by handler messages, so
 * they run on the main thread.
 */
package com.jalvebex.chudian.bootstrap

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.view.Window
import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.DeepLinkManager
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.MyUserInfo
import com.jalvebex.chudian.cdpush.jpush.JPushManager
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.common.config.AppConfig
import com.jalvebex.chudian.common.service.DataProvider
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.im.core.ChatManager
import tv.miroro.play.data.Response
import tv.miroro.zues.WeakHandler
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.Logger as LogUtils
import tv.miroro.zues.utils.ToastUtils

object LoginManager {
    /**
     * Values written to loginStep: -2 while a login request runs, -3 after a full login, -4 after
     * a failure, and -1 again after clearLoginData.
     */
    private const val LOGIN_STEP_DEFAULE = -1
    private const val LOGIN_STEP_ONE_LOGIN_ING = -2
    private const val LOGIN_STEP_FETCH_USER_INFO_ING = -4
    private const val LOGIN_STEP_DONE = -3
    /**
     * Message ids handled by the handler's when branch; any other id, such as the 1 used by
     * loginWithToken, falls through and shows nothing.
     */
    private const val MSG_SHOW_LOGIN_DIALOG = 13
    private const val MSG_SHOW_LOGOUT_DIALOG = 15
    private const val MSG_LOGIN_SUCCEED = 11
    private const val MSG_LOGIN_FAIL = 12
    private const val MSG_LOGOUT_SUCCESSFUL = 16
    private const val MSG_LOGOUT_FAIL = 17

    /**
     * Non-null only between a complete onLoginSuccess and the next failure or clearLoginData;
     * isLoggedIn reads just this field.
     */
    var currentUser: MyUserInfo? = null
        private set

    /**
     * At most one dialog at a time: each show branch dismisses the previous one before creating a
     * new one.
     */
    private var progressDialog: ProgressDialog? = null

    private var loginStep = LOGIN_STEP_DEFAULE
    /**
     * Reset to 0 on every complete login.
     */
    var loginState: Int = 0
        get() = field

    /**
     * Bound to the main looper, so messages posted from HTTP callbacks run their UI work on the
     * main thread.
     */
    private val handler: WeakHandler = WeakHandler(android.os.Looper.getMainLooper(), Handler.Callback { msg ->
        when (msg?.what) {
            // The success toast appears only when the LoginData's success flag is false, which
            // every login entry point sets.
            MSG_LOGIN_SUCCEED -> {
                dismissProgress()
                val data = msg.obj as? LoginData
                if (data != null && !data.success) {
                    ToastUtils.show(R.string.main_um_succeed_login)
                }
            }

            // On failure, the server's error text (or the generic failure string) is shown, again
            // only when success is false.
            MSG_LOGIN_FAIL -> {
                dismissProgress()
                val dataOK = msg.obj as? LoginData
                if (dataOK != null && !dataOK.success) {
                    ToastUtils.showText(ResourceHelper.getStringOrDefault(dataOK.errorMessage, R.string.main_um_fail_login))
                }
            }
            // Shows the dialog only if the context is an Activity that is not finishing; otherwise
            // any stale dialog is just dismissed.
            MSG_SHOW_LOGIN_DIALOG -> {
                val loginData = msg.obj as? LoginData
                val activity = loginData?.context as? Activity
                if (isActivityAlive(loginData?.context)) {
                    progressDialog?.dismiss()
                    progressDialog = null
                    // isActivityAlive returned true only for a non-null Activity, so this `!!`
                    // cannot throw here.
                    progressDialog = ProgressDialog(activity!!).apply {
                        setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        requestWindowFeature(Window.FEATURE_NO_TITLE)
                        setMessage(ResourceHelper.getString(R.string.main_um_logining))
                        setCancelable(true)
                        show()
                    }
                } else {
                    dismissProgress()
                }
            }
            MSG_SHOW_LOGOUT_DIALOG -> {
                val loginData1 = msg.obj as? LoginData
                val context = loginData1?.context
                val activity1 = context as? Activity
                if (isActivityAlive(activity1)) {
                    progressDialog?.dismiss()
                    progressDialog = null
                    progressDialog = ProgressDialog(activity1!!).apply {
                        setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        requestWindowFeature(Window.FEATURE_NO_TITLE)
                        setMessage(ResourceHelper.getString(R.string.main_login_out_ing))
                        setCancelable(true)
                        show()
                    }
                } else {
                    dismissProgress()
                }
            }
            MSG_LOGOUT_SUCCESSFUL -> {
                dismissProgress()
                ToastUtils.show(R.string.main_um_logout_successful)
            }
            MSG_LOGOUT_FAIL -> {
                dismissProgress()
                ToastUtils.show(R.string.main_um_logout_fail)
            }
        }
        // Returning true marks every message as consumed.
        true
    })

    /**
     * Drops all pending show and result messages, so a login finishing later will neither show a
     * dialog nor a toast.
     */
    fun cancelLogin() {
        handler.removeCallbacksAndMessages(null)
        dismissProgress()
    }
    fun isLoggedIn(): Boolean = currentUser != null

    /**
     * Copies profile fields onto the existing user; token and other fields stay, and nothing
     * happens when no user is logged in.
     */
    fun updateUserInfo(it: MyUserInfo) {
        currentUser?.role = it.role
        currentUser?.currentMonthProfit = it.currentMonthProfit
        currentUser?.couponCount = it.couponCount
        currentUser?.fansCount = it.fansCount
        currentUser?.idolsCount = it.idolsCount
        currentUser?.point = it.point
        currentUser?.user = it.user
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }


    /**
     * True when DeviceHelper holds a token that is neither null nor empty.
     */
    fun hasCachedToken(): Boolean {
        return !DeviceHelper.getToken().isNullOrEmpty()
    }

    /**
     * The dialog message is posted before the request starts, so it is queued ahead of any result
     * message the callback posts.
     */
    fun loginWithToken(token: String?, context: Context?, params: Map<String?, Any?>?) {
        loginStep = LOGIN_STEP_ONE_LOGIN_ING
        val loginData = LoginData()
        loginData.context = context
        loginData.success = false
        val msg = handler!!.obtainMessage(MSG_SHOW_LOGIN_DIALOG)
        // what 1 is not handled, so no progress dialog is shown for token login
        msg!!.what = 1
        msg.obj = loginData
        handler!!.sendMessageDelayed(msg, 50)
        // The cast only changes the key type; keys are passed on as they are.
        GameMateApi.cmLogin(TokenLoginCallback(loginData), token, params as Map<String, Any?>?)
    }

    /**
     * The userName is kept on the LoginData so callbacks can read it alongside the result.
     */
    fun loginWithCode(userName: String, code: String, context: Context?, params: Map<String?, Any?>?) {
        loginStep = LOGIN_STEP_ONE_LOGIN_ING
        val loginData = LoginData()
        loginData.context = context
        loginData.success = false
        loginData.userName = userName
        val msg = handler!!.obtainMessage(MSG_SHOW_LOGIN_DIALOG)
        msg!!.obj = loginData
        handler!!.sendMessageDelayed(msg, 50)
        GameMateApi.smsLogin(UserNameLoginCallback(loginData), userName, code, params as Map<String, Any?>?)
    }

    /**
     * Sends the showToast value into LoginData.success, which decides whether the handler shows
     * the login toasts.
     */
    fun fetchUserInfo(showToast: Boolean) {
        val loginData = LoginData()
        loginData.success = showToast
        GameMateApi.verifyLoginToken(CodeLoginCallback(loginData))
    }

    /**
     * Called by all three response callbacks once a Response carried non-null data.
     */
    fun onLoginSuccess(loginData: LoginData) {
        val userInfo = loginData.userInfo
        // A response counts as a login only if it has a non-empty token and a user object;
        // anything less follows the failure path.
        if (userInfo == null || userInfo.token.isNullOrEmpty() || userInfo.user == null) {
            notifyLoginFailed(loginData)
            return
        }

        val msg = handler!!.obtainMessage(MSG_LOGIN_SUCCEED)
        msg!!.obj = loginData
        handler!!.sendMessageDelayed(msg, 50)

        // Users who must complete their profile are sent to registration with the token, phone and
        // role, and currentUser stays unset.
        if (userInfo!!.needCompleteProfile) {
            Navigator.openRegist(loginData.context, userInfo!!.token, userInfo!!.phoneNum, userInfo!!.role)
            val activity = loginData.context as? Activity
            if (activity != null) {
                activity.finish()
            }
        } else {
            // Order matters: currentUser is set first so CrashReport reads the new uid, and RxBus
            // is notified last, after all state is in place.
            currentUser = userInfo
            Router.getInstance().get(DataProvider::class.java)?.apply {
                this.put("uid", userInfo.user?.uid)
                this.put("token", userInfo.token)
            }
            DeviceHelper.saveUserInfo(userInfo)
            CrashReport.setUserId(currentUser?.user?.uid)
            AppInitializer.onUserLogin()
            GameMateApi.registerPush(userInfo.user?.uid, null)
            // Builds the push alias from the configured base URL: for uid 42, a URL containing
            // "betaserver" gives "beta_42", one containing "183" or "devserver.example" gives
            // "dev_42", and any other URL or none gives "42".
            val tag: String? = if (!AppContext.isEmpty(AppConfig.getGameMate())) {
                val baseUrl = AppConfig.getGameMate()
                if (baseUrl.contains("betaserver")) {
                    "beta_" + userInfo.user?.uid
                } else {
                    val baseUrl2 = AppConfig.getGameMate()
                    if (baseUrl2.contains("183") || baseUrl2.contains("devserver.example")) {
                        "dev_" + userInfo.user?.uid
                    } else {
                        userInfo.user?.uid
                    }
                }
            } else {
                userInfo.user?.uid
            }
            JPushManager.getInstance().setAlias(tag)
            loginStep = LOGIN_STEP_DONE
            loginState = 0
            // Event 1 announces the login to subscribers; clearLoginData posts event 2 for the
            // opposite.
            RxBus.post(MessageEvent(1, true))
        }
    }

    /**
     * Also runs when the server answered but the user info was incomplete, so currentUser is
     * cleared in every failure case.
     */
    private fun notifyLoginFailed(loginData: LoginData) {
        val msg = handler!!.obtainMessage(MSG_LOGIN_FAIL)
        msg!!.obj = loginData
        handler!!.sendMessageDelayed(msg, 50)
        currentUser = null
        // Push is re-registered under "-1" instead of a user id, the same call clearLoginData
        // makes.
        GameMateApi.registerPush("-1", null)
        loginStep = LOGIN_STEP_FETCH_USER_INFO_ING
    }


    /**
     * Local session data is only cleared once the server confirms the logout in LogoutCallback.
     */
    fun logout(context: Context?, args: Map<String?, Any?>?) {
        val loginData = LoginData()
        loginData.context = context
        val msg = handler!!.obtainMessage(MSG_SHOW_LOGOUT_DIALOG)
        msg?.obj = loginData
        handler!!.sendMessageDelayed(msg, 50)
        GameMateApi.logout(LogoutCallback(loginData, context, args))
    }

    /**
     * Reverses what onLoginSuccess set: DataProvider keys, stored device data, chat, deep links,
     * push alias and registration.
     */
    fun clearLoginData() {
        currentUser = null
        val provider = Router.getInstance().get(DataProvider::class.java)
        provider?.remove("token")
        provider?.remove("uid")
        DeviceHelper.clear()
        ChatManager.release()
        DeepLinkManager.reset()
        loginStep = LOGIN_STEP_DEFAULE
        RxBus.post(MessageEvent(2, true))
        JPushManager.getInstance().clearAlias()
        GameMateApi.registerPush("-1", null)
    }

    /**
     * False for null, for a non-Activity context, and for an Activity that is finishing.
     */
    private fun isActivityAlive(context: Context?): Boolean {
        val activity = context as? Activity
        return activity?.isFinishing == false
    }



    /**
     * All three response callbacks share this pattern: non-null data goes to onLoginSuccess,
     * anything else goes to onFailure.
     */
    class TokenLoginCallback(private val loginData: LoginData) : HttpCallback() {
        class TokenLoginResponseType : TypeToken<Response<MyUserInfo?>?>()
        override fun onStart() {}

        override fun onSuccess(string: String?, jsonObject: JSONObject?) {
            val response: Response<MyUserInfo?>? = JsonUtils.fromJson(string, TokenLoginResponseType().type)
            if (response != null && response.data != null) {
                loginData.userInfo = response.data
                onLoginSuccess(loginData)
                return
            }
            // A missing or unparsable body becomes code -1; a body with code 5 and null data calls
            // onFailure(5, message, rawBody).
            this.onFailure(response?.code ?: -1, response?.message, string)
        }

        /**
         * Stores the error on the shared LoginData so the handler's failure branch can show its
         * message.
         */
        override fun onFailure(errorCode: Int, errorMsg: String?, requestMark: String?) {
            loginData.errorCode = errorCode
            loginData.errorMessage = errorMsg
            notifyLoginFailed(loginData)
        }
    }

    class UserNameLoginCallback(private val loginData: LoginData) : HttpCallback() {
        class UserInfoResponseType : TypeToken<Response<MyUserInfo?>?>()

        override fun onStart() {}

        override fun onSuccess(string: String?, jsonObject: JSONObject?) {
            val response: Response<MyUserInfo?>? = JsonUtils.fromJson(string, UserInfoResponseType().type)
            if (response != null && response.data != null) {
                loginData.userInfo = response.data
                onLoginSuccess(loginData)
                return
            }
            this.onFailure(response?.code ?: -1, response?.message, string)
        }

        override fun onFailure(errorCode: Int, errorMsg: String?, requestMark: String?) {
            LogUtils.e("LoginManager", "login fail code=$errorCode msg=$errorMsg")
            loginData.errorCode = errorCode
            loginData.errorMessage = errorMsg
            notifyLoginFailed(loginData)
        }
    }

    /**
     * Handles the verifyLoginToken result from fetchUserInfo, so a rejected token also clears
     * currentUser.
     */
    class CodeLoginCallback(private val loginData: LoginData) : HttpCallback() {
        class CodeLoginResponseType : TypeToken<Response<MyUserInfo?>>()

        override fun onStart() {}
        override fun onSuccess(string: String?, jsonObject: JSONObject?) {
            val response: Response<MyUserInfo?>? = JsonUtils.fromJson(string, CodeLoginResponseType().type)
            if (response != null && response.data != null) {
                loginData.userInfo = response.data
                onLoginSuccess(loginData)
                return
            }
            this.onFailure(response?.code ?: -1, response?.message, string)
        }

        override fun onFailure(errorCode: Int, errorMsg: String?, requestMark: String?) {
            LogUtils.e("LoginManager", "login fail code=$errorCode msg=$errorMsg")
            loginData.errorCode = errorCode
            loginData.errorMessage = errorMsg
            notifyLoginFailed(loginData)
        }
    }



    /**
     * Keeps the caller's context and args so a successful logout can open the login screen and
     * close the current Activity.
     */
    private class LogoutCallback internal constructor(private val loginData: LoginData, private val context: Context?, private val args: Map<String?, Any?>?) : HttpCallback() {
        override fun onStart() {}

        override fun onSuccess(string: String?, jsonObject: JSONObject?) {
            val msg = handler!!.obtainMessage(MSG_LOGOUT_SUCCESSFUL)
            msg!!.obj = loginData
            handler!!.sendMessageDelayed(msg, 50)
            // Local data is cleared before navigating, so the login screen starts with no user,
            // token or push alias.
            clearLoginData()
            Navigator.openLogin(context, args as Map<String, Any>?)
            val activity = context as? Activity
            if (activity != null) {
                activity.finish()
            }
        }

        /**
         * On failure only a toast is shown; the session and currentUser stay as they were.
         */
        override fun onFailure(errorCode: Int, errorMsg: String?, requestMark: String?) {
            loginData.errorMessage = errorMsg
            val msg = handler!!.obtainMessage(MSG_LOGOUT_FAIL)
            msg!!.obj = loginData
            handler!!.sendMessageDelayed(msg, 50)
        }
    }

    /**
     * One instance per request, shared between the handler message and the HTTP callback, which
     * fills in userInfo or the error fields.
     */
    class LoginData {
        var context: Context? = null
        var userInfo: MyUserInfo? = null
        var success: Boolean = false
        var errorMessage: String? = null
        var errorCode: Int = 0
        var userName: String? = null
    }
}
