/*
 * Shows a login screen with two routes: a code-login screen opened through Navigator, or one-key
 * login through JVerificationInterface. Starting one-key auth sets inProgress and shows the
 * pbOnekey spinner. Both are cleared if starting auth throws, or when verifyListener gets a
 * result. A 6000 result with non-empty content is passed as a token to
 * LoginManager.loginWithToken. Other codes show a failure toast, except 6002. Tapping the outer
 * rlContent area or ivClose finishes the host activity.
 */
package com.jalvebex.chudian.ui.login

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.JVerifyUIConfig
import cn.jiguang.verifysdk.api.VerifyListener
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.config.AppConfig
import tv.miroro.basis.rxjava.RxScheduler
import tv.miroro.zues.utils.Logger
import tv.miroro.zues.utils.AppContext as StringUtils
import tv.miroro.zues.utils.ToastUtils

class LoginFragment : BaseFragment(), View.OnClickListener {

    companion object Factory {
        fun create(): LoginFragment {
            val fragment = LoginFragment()
            return fragment
        }
    }

    /**
     * True while a one-key auth request is pending, so taps on the phone-login row are ignored
     * until the listener or the exception handler resets it.
     */
    var inProgress: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RelativeLayout>(R.id.rlPhoneLogin).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.rlCodeLogin).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvLoginRule).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        // The outer area closes the screen. llContent gets this listener only to make it
        // clickable, since onClick has no branch for its id, so taps inside the content stop there
        // and do not reach rlContent.
        view.findViewById<RelativeLayout>(R.id.rlContent).setOnClickListener({
            activity?.finish()
        })
        view.findViewById<LinearLayout>(R.id.llContent).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlPhoneLogin -> {
                if (inProgress)
                    return
                activity?.let {
                    // loginState is decremented only while positive, so it never drops below zero
                    // before the code-login screen opens.
                    if (LoginManager.loginState > 0) {
                        LoginManager.loginState--
                    }
                    Navigator.openLoginCode(it, null)
                }
            }
            R.id.rlCodeLogin -> {
                // On devices that cannot use one-key verification, only a toast is shown and
                // inProgress stays unchanged.
                if (!JVerificationInterface.checkVerifyEnable(context)) {
                    ToastUtils.show(getString(R.string.main_str_not_support_one_key_login))
                } else {
                    inProgress = true
                    view!!.findViewById<ProgressBar>(R.id.pbOnekey).visibility = View.VISIBLE
                    try {
                        // The UI config is set before loginAuth so the authorization page uses it.
                        // If either call throws, the flag and spinner are reset so the user can
                        // try again.
                        JVerificationInterface.setCustomUIWithConfig(buildVerifyUIConfig())
                        JVerificationInterface.loginAuth(context, verifyListener)
                    } catch (th: Exception) {
                        inProgress = false
                        view!!.findViewById<ProgressBar>(R.id.pbOnekey).visibility = View.GONE
                    }

                }
            }
            R.id.tvLoginRule -> {
                Navigator.openH5(context, GameMateApi.getPageUrl(9), "")
            }
            R.id.ivClose -> {
                activity?.finish()
            }
        }
    }

    /**
     * Callback for loginAuth. Every UI change and the token login are posted to the main thread
     * through RxScheduler instead of running in the callback directly.
     */
    private val verifyListener = object : VerifyListener {
        override fun onResult(code: Int, content: String?, operator: String?) {
            // Results that arrive after the activity starts finishing are dropped entirely, so
            // inProgress and the spinner are not reset in that case.
            if (isActivityFinishing()) {
                return
            }
            // The reset runs for every result code. The view may already be gone by then, hence
            // the safe calls.
            RxScheduler.execute(null, RxScheduler.ThreadType.MAIN_THREAD, Runnable {
                inProgress = false
                view?.findViewById<ProgressBar>(R.id.pbOnekey)?.visibility = View.GONE
            })
            if (code == 6000) {//成功
                Logger.debug(logTag, "VerifyListener: code=$code operator=$operator")
                // Code 6000 with empty content only hides the spinner, with no login and no toast.
                if (!StringUtils.isEmpty(content)) {
                    RxScheduler.execute(null, RxScheduler.ThreadType.MAIN_THREAD, Runnable {
                        loginWithToken(content)
                    })
                }
            } else {
                // no failure toast for result code 6002
                if (code != 6002) {
                    RxScheduler.execute(null, RxScheduler.ThreadType.MAIN_THREAD, Runnable {
                        ToastUtils.show(R.string.main_um_onkey_fail_login)
                    })
                }
                Logger.debug(logTag, "VerifyListener: code=$code operator=$operator")
            }
        }
    }

    /**
     * Configures the look of the one-key authorization page. Images are named by resource-name
     * strings, and one privacy link points to the register agreement. That link appends the path
     * to AppConfig.getWebBase() with no separator, so the base needs a trailing slash.
     */
    fun buildVerifyUIConfig(): JVerifyUIConfig {
        val userRulelink = AppConfig.getWebBase() + "m/gamemate/register-agreement.htm"
        val builder = JVerifyUIConfig.Builder()
        builder.setNavColor(Color.WHITE)
        builder.setNavTextColor(Color.BLACK)
        builder.setNavText(getString(R.string.main_str_phone_onkey_login))
        builder.setNavReturnImgPath("umc_title_view_black_back")
        builder.setNumberColor(Color.parseColor("#484848"))
        builder.setLogBtnText(getString(R.string.main_str_now_phone_onkey_login))
        builder.setLogBtnImgPath("main_login_onkey_btnimage")
        builder.setCheckedImgPath("ic_login_check_agree")
        builder.setAppPrivacyOne(getString(R.string.main_str_app_user_rule), userRulelink)
        builder.setAppPrivacyColor(Color.parseColor("#484848"), Color.parseColor("#0086ac"))
        return builder.build()
    }

    /**
     * Passes the current activity, which is null if the fragment has detached by the time the
     * posted call runs.
     */
    private fun loginWithToken(token: String?) {
        LoginManager.loginWithToken(token, activity, null)
    }
}
