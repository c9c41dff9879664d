/*
 * Takes incoming view intents and pushed-notification opens, shows a SplashFragment unless
 * DeepLinkManager is enabled, and then, in startApp, reports push opens and routes by the host of
 * a huanyu URI. Routes that need login are stored in pendingAction while the login screen shows,
 * and onChudianEvent runs them when the bus delivers event 1. onResume finishes the activity the
 * second time it is called, which is when the user comes back from whatever screen it opened.
 */
package com.jalvebex.chudian.ui.scheme

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.jalvebex.chudian.DeepLinkManager
import com.jalvebex.chudian.bootstrap.LoginHelper
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.cdpush.PushMessage
import com.jalvebex.chudian.cdpush.PushNotifier
import com.jalvebex.chudian.cdpush.jpush.JPushManager
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.message.Message2
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.ui.MainActivity
import com.jalvebex.chudian.ui.splash.SplashFragment
import com.squareup.otto.Subscribe
import org.json.JSONException
import org.json.JSONObject
import tv.miroro.basis.router.Router
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.Logger

/**
 * 负责外部调用或者push
 */
class SchemeActivity : BaseActivity(), SplashFragment.OnStartAppListener {
    companion object {
        /**
         * Scheme every routed URI must carry; any other scheme ends the activity in startApp.
         */
        const val SCHEME: String = "huanyu"
    }

    /**
     * Deferred route for the im or order hosts, kept until onChudianEvent runs and clears it, so
     * it runs at most once.
     */
    private var pendingAction: Runnable? = null

    private var fragment: SplashFragment? = null

    /**
     * The first resume is the initial launch; any later resume means a screen opened from here has
     * returned.
     */
    private var firstResume: Boolean = true

    private var finishOnResume: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            window.statusBarColor = Color.TRANSPARENT
        }

        // Paired with unregister in onDestroy, so onChudianEvent only fires while this instance is
        // alive.
        RxBus.register(this)

        // With deep links enabled the splash is skipped and routing starts at once; otherwise the
        // splash is added only on a fresh create, because after recreation the fragment manager
        // restores it itself.
        if (DeepLinkManager.isEnabled()) {
            startApp()
        } else if (savedInstanceState == null) {
            fragment = SplashFragment()
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment!!).commitAllowingStateLoss()
        }
    }

    /**
     * Explicit launcher-style intent to MainActivity; the flags bring forward an existing task and
     * instance instead of stacking a new copy.
     */
    private fun launchMain() {
        val intent = Intent()
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.component = ComponentName(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
    }

    override fun startApp() {
        // A null action, or anything other than ACTION_VIEW or this class's own name, ends the
        // activity before any routing.
        if (intent?.action == null || (Intent.ACTION_VIEW != intent?.action
                && SchemeActivity::class.java.name != intent?.action)) {
            finish()
            return
        }

        // Push payload JSON, taken from the data string when it parses with rom_type 2, or from
        // the JMessageExtra extra, which wins when both exist.
        var data: String? = null
        // 厂商消息上报
        if (intent!!.data != null) {
            var jsonObject: JSONObject? = null
            try {
                // An ordinary link is not JSON, so the JSONException here is expected and leaves
                // data null.
                jsonObject = JSONObject(intent!!.dataString)
                if (jsonObject.getInt("rom_type") == 2) {
                    data = intent!!.dataString
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        var bundle = intent!!.extras
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("JMessageExtra"))) {
            data = bundle.getString("JMessageExtra")
        }
        // Stays -1 when no payload was parsed, and then the flagged report below is skipped.
        var type: Byte = -1
        if (!TextUtils.isEmpty(data)) {
            try {
                val jsonObject = JSONObject(data)
                val msgId = jsonObject.getString("msg_id")
                val extrasString = jsonObject.getString("n_extras")
                type = jsonObject.getInt("rom_type").toByte()
                val notification = PushMessage.parseNotification(extrasString, msgId)
                if (notification != null) {
                    // Replaces this activity's intent with one built from the notification, so the
                    // URI routing below follows the notification's target; bundle is reread to see
                    // the new extras.
                    val resultIntent = PushNotifier.buildIntent(notification)
                    setIntent(resultIntent)
                    intent!!.putExtra("isNotification", true)

                    bundle = intent!!.extras
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        if (bundle != null && "21" == bundle.getString("_fromView") && 1 != bundle.getInt("notification_from_where", 0)) {
            val isNotification = intent?.getBooleanExtra("isNotification", false)
            val msgId = bundle.getString("msgId")
            //返点上报
            if (isNotification == true) {
                // A notification open is reported with its type only when a payload set one; a
                // non-notification open is always reported without a flag.
                if (type.toInt() != -1) {
                    JPushManager.getInstance().reportNotificationOpenedWithFlag(msgId, type.toInt().toByte())
                }
            } else {
                JPushManager.getInstance().reportNotificationOpened(msgId)
            }
            Logger.d("MyReceiver", "onCreate: report:$msgId,isNotification:$isNotification,type:$type")
        }

        // Reads the replaced intent when a payload was parsed above.
        val uri = intent?.data
        if (uri == null) {
            finish()
            return
        }
        if (SCHEME != uri.scheme) {
            finish()
            return
        }

        val host = uri.host
        if (host == null || host.isEmpty()) {
            finish()
            return
        }
        when (host) {
            "main" -> {
                finish()
                launchMain()
            }
            "h5" -> {
                val url = uri.getQueryParameter("url")
                val title = uri.getQueryParameter("title")
                url?.let { Navigator.openH5(this, it, title) }
            }
            "im" -> {
                val uid = uri.getQueryParameter("uid")
                uid?.let {
                    val runnable: Runnable = Runnable {
                        val mine = Router.getInstance().get(MineRouteService::class.java)
                        mine?.openIm(this, uid, null, null, null, null, null)
                    }
                    val params = HashMap<String, Any>()
                    params["_fromView"] = "1"
                    // When this returns true the route runs now, and the return leaves startApp;
                    // otherwise the route waits behind the login screen.
                    if (LoginHelper.checkLoginAndRedirect(this, params)) {
                        runnable.run()
                        return
                    }

                    pendingAction = runnable
                    Navigator.openLogin(this, params)
                }
            }
            "order" -> {
                val orderId = uri.getQueryParameter("orderId")
                orderId?.let {
                    val runnable: Runnable = Runnable {
                        val mine = Router.getInstance().get(MineRouteService::class.java)
                        mine?.openOrder(this, orderId)
                    }
                    val params = HashMap<String, Any>()
                    params["_fromView"] = "1"
                    if (LoginHelper.checkLoginAndRedirect(this, params)) {
                        runnable.run()
                        return
                    }

                    pendingAction = runnable
                    Navigator.openLogin(this, params)
                }
            }
            "userspace" -> {
                val uid = uri.getQueryParameter("uid")
                uid?.let {
                    // No deferral here; the bean, with type "1" and the uid as targetKey, goes to
                    // handleBeanClick along with the same params.
                    val commonBean = CommonBean();
                    commonBean.type = "1"
                    commonBean.targetKey = uid
                    val params = HashMap<String, Any>()
                    params["_fromView"] = "1"
                    LoginHelper.handleBeanClick(this, commonBean, params)
                }
            }
            else -> {
                finish()
                launchMain()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
        } else {
            finish()
            // Any later resume finishes, and while finishOnResume holds it also opens
            // MainActivity, so backing out of a routed screen lands in the main screen.
            if (finishOnResume) {
                launchMain()
            }
        }
    }

    override fun onDestroy() {
        RxBus.unregister(this)

        super.onDestroy()
    }

    @Subscribe
    fun onChudianEvent(event: Message2) {
        // A finishing activity does not run the deferred route.
        if (isFinishing) {
            return
        }
        // Only what == 1 is handled; other events are ignored and pendingAction is left untouched.
        when (event.what) {
            1 -> {
                pendingAction?.run()
                pendingAction = null
            }
        }
    }
}
