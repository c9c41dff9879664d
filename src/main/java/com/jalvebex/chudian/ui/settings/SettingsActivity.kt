/*
 * Settings screen that shows the signed-in user's id and phone number and the app cache size. When
 * Router.isDebug() is true it also shows rows for a test page, for clearing the SMSDK service and
 * for switching servers. onCreate fills the views and sets this activity as the click listener,
 * and onClick routes by view id. Cache-size and cache-clearing work is added to
 * compositeDisposable. A server switch goes from showServerDialog to jpushUpdate to checkUrl,
 * which saves the choice and ends the process.
 */
package com.jalvebex.chudian.ui.settings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.common.config.AppConfig
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.SmsdkService
import tv.miroro.basis.rxjava.RxScheduler
import tv.miroro.basis.rxjava.thread.ThreadType
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class SettingsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Current server url from AppConfig; it labels the server row, picks the radio button that
     * starts checked, and checkUrl rewrites it just before exit.
     */
    private var serverType = AppConfig.currentServer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_settings)

        // When logged out, the id and phone fields are cleared and the logout row is hidden, so it
        // cannot be clicked.
        if (LoginManager.isLoggedIn()) {
            findViewById<TextView>(R.id.tvId).text = LoginManager.currentUser?.user?.uid
            findViewById<TextView>(R.id.tvPhoneNum).text = LoginManager.currentUser?.phoneNum
            findViewById<TextView>(R.id.tvLoginOut).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvId).text = ""
            findViewById<TextView>(R.id.tvPhoneNum).text = ""
            findViewById<TextView>(R.id.tvLoginOut).visibility = View.GONE
        }

        findViewById<RelativeLayout>(R.id.llClearCache).setOnClickListener(this)

        // The test-page, SMSDK and server rows get click listeners only in this branch; otherwise
        // they are hidden.
        if (Router.isDebug()) {
            findViewById<RelativeLayout>(R.id.llJs).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.llJs).setOnClickListener(this)

            findViewById<RelativeLayout>(R.id.llSmsdk).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.llSmsdk).setOnClickListener(this)

            findViewById<RelativeLayout>(R.id.llServer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvServerType)?.text = serverType
            findViewById<RelativeLayout>(R.id.llServer).setOnClickListener(this)

        } else {
            findViewById<RelativeLayout>(R.id.llJs).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.llSmsdk).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.llServer).visibility = View.GONE
        }

        findViewById<RelativeLayout>(R.id.rlAbout).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLoginOut).setOnClickListener(this)

        findViewById<ImageView>(R.id.backIcon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvActivityTitle).text = getString(R.string.main_str_mine_set)

        // Fills the cache size asynchronously, so the label changes only after the read finishes.
        loadCacheSize()

    }

    override fun onClick(v: View?) {
        // A null view, or an id not listed here, is ignored.
        when (v?.id) {

            R.id.backIcon -> {
                finish()
            }

            R.id.tvLoginOut -> {
                // Confirming logs out through LoginManager with this activity; cancelling only
                // dismisses, through the shared DismissDialogAction.
                SweetAlertDialog(context)
                        .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                            override fun onClick(sweetAlertDialog: SweetAlertDialog?) {
                                LoginManager.logout(this@SettingsActivity, null)
                            }
                        })
                        .setCancelClickListener(DismissDialogAction)
                        .setConfirmText(getString(R.string.play_str_exit)).setConfirmHighlighted(false)
                        .setCancelText(getString(R.string.play_str_cancel)).setCancelHighlighted(false)
                        .setContentText(getString(R.string.main_str_sure_exit))
                        .show()

            }

            R.id.llServer -> {
                showServerDialog()
            }

            R.id.llClearCache -> {
                clearAppCache()
            }

            R.id.rlAbout -> {
                Navigator.openH5(context, GameMateApi.getPageUrl(5), "")
            }

            R.id.llJs -> {
                Navigator.openH5(this, "https://web.example/test/test2.htm", ResourceHelper.getString2(R.string.main_settings_js))
            }
            R.id.llSmsdk -> {
                // The toast shows even when no SmsdkService is registered and clear is skipped.
                Router.getInstance().get(SmsdkService::class.java)?.clear()
                ToastUtils.show(R.string.main_smsdk_clear_success)
            }
        }
    }

    private fun showServerDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.main_dialog_choose_server, null)
        view.findViewById<RadioButton>(R.id.cbRc).text = AppConfig.RC.url
        view.findViewById<RadioButton>(R.id.cbBeta).text = AppConfig.BETA.url
        view.findViewById<RadioButton>(R.id.cb183).text = AppConfig.TEST_183.url

        val rg = view.findViewById<RadioGroup>(R.id.rgServer)
        // If serverType matches none of the three urls, the dialog opens with nothing checked.
        when (serverType) {
            AppConfig.RC.url -> {
                rg.check(R.id.cbRc)
            }
            AppConfig.BETA.url -> {
                rg.check(R.id.cbBeta)
            }
            AppConfig.TEST_183.url -> {
                rg.check(R.id.cb183)
            }
        }

        view.findViewById<RadioButton>(R.id.cbRc).setOnClickListener(this)

        // Each option starts jpushUpdate with its own id, which ends in checkUrl and a process
        // exit.
        view.findViewById<RadioButton>(R.id.cbRc).setOnClickListener {
            jpushUpdate(R.id.cbRc)
        }
        view.findViewById<RadioButton>(R.id.cbBeta).setOnClickListener {
            jpushUpdate(R.id.cbBeta)
        }
        view.findViewById<RadioButton>(R.id.cb183).setOnClickListener {
            jpushUpdate(R.id.cb183)
        }

        val dialog = Dialog(this, R.style.cdc_dialog)
        dialog.window?.setBackgroundDrawableResource(R.drawable.main_bg_dialog)
        dialog.setCanceledOnTouchOutside(true)
        // Width is two thirds of the screen width: a 1080 px screen gives 720. The height fits
        // three 48 dp rows.
        val width = (IntentUtils.getScreenSize(this).x / 1.5).toInt()
        val height = ResourceHelper.dpToPx(48f) * 3
        val layoutParams = ViewGroup.LayoutParams(width, height)
        dialog.setContentView(view, layoutParams)
        dialog.show()
    }

    private fun loadCacheSize() {
        // Reads the size on an IO thread, then posts the text to the main thread; both tasks go
        // through compositeDisposable, and ?. skips the update if the view is missing.
        RxScheduler.execute(compositeDisposable, ThreadType.IO, Runnable {
            val size = AppInitializer.getCacheSize()
            RxScheduler.execute(compositeDisposable, ThreadType.MAIN_THREAD, Runnable {
                findViewById<TextView>(R.id.tvAppCacheSize)?.text = size
            })
        })
    }

    private fun clearAppCache() {
        // Shows a progress dialog, runs ClearCacheAction on an IO scheduler and handles the result
        // on the main thread.
        showProgressDialog(true, R.string.main_clear_appcache)

        val disposable = Completable.fromAction(ClearCacheAction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    // The size label is set to a fixed 0.00M rather than measured again.
                    findViewById<TextView>(R.id.tvAppCacheSize)?.text = "0.00M"
                    showProgressDialog(false)
                    ToastUtils.show(R.string.main_clear_appcache_success)
                }, Consumer<Throwable> {
                    // On error the dialog closes with no message, and the size label keeps its old
                    // value.
                    showProgressDialog(false)
                })
        // Added to compositeDisposable alongside the cache-size tasks.
        compositeDisposable.add(disposable)
    }

    fun jpushUpdate(checkedId: Int) {
        // Calls registerPush with "-1" before switching. Success and failure both go on to
        // checkUrl, so the switch happens either way unless the activity is finishing.
        GameMateApi.registerPush("-1", object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(responseBodyStr: String?, json: JSONObject?) {
                if (!isFinishing()) {
                    checkUrl(checkedId)
                }
            }

            override fun onFailure(errorCode: Int, errorMsg: String?, errorExtra: String?) {
                if (!isFinishing()) {
                    checkUrl(checkedId)
                }
            }
        })
    }

    fun checkUrl(checkedId: Int) {
        // Maps the checked button id to its AppConfig url, saves it with AppConfig.saveServer and
        // ends the process with System.exit(0); any other id changes nothing.
        when (checkedId) {
            R.id.cbRc -> {
                serverType = AppConfig.RC.url
                AppConfig.saveServer(serverType)
                System.exit(0)
            }
            R.id.cbBeta -> {
                serverType = AppConfig.BETA.url
                AppConfig.saveServer(serverType)
                System.exit(0)
            }
            R.id.cb183 -> {
                serverType = AppConfig.TEST_183.url
                AppConfig.saveServer(serverType)
                System.exit(0)
            }

        }
    }

}
