/*
 * Hosts the login screen: onCreate inflates the layout, places a LoginFragment into rl_content and
 * registers on RxBus, so a MessageEvent with what 1 and obj true closes the activity. Every
 * finish() call also lowers LoginManager.loginState by one while it is positive and plays the
 * right-enter/alpha-out transition, and onDestroy unregisters from RxBus.
 */
package com.jalvebex.chudian.ui.login

import android.os.Bundle
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.bean.event.MessageEvent
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.systemBar.StatusBarUtils

/**
 * 登录Activity
 */
class LoginActivity : BaseActivity() {

    var loginFragment: LoginFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_login)
        loadFragment()
        RxBus.register(this)
    }

    private fun loadFragment() {
        loginFragment = LoginFragment.create()
        loginFragment?.let {
            // commitAllowingStateLoss lets the replace go through even after state was saved, at
            // the cost of not restoring it.
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.rl_content, it, "LoginFragmetn")
                .commitAllowingStateLoss()
        }
    }


    override fun setStatusBar(): Int {
        StatusBarUtils.applyStatusBar(this)
        return 1
    }

    override fun onDestroy() {
        RxBus.unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // The isFinishing check keeps a second event from calling finish() again and decrementing
        // loginState twice.
        if (!isFinishing) {
            when (event.what) {
                1 -> {
                    if (event.obj is Boolean && event.obj == true) {
                        finish()
                    }
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        if(LoginManager.loginState > 0){
            LoginManager.loginState = LoginManager.loginState - 1
        }
        overridePendingTransition(R.anim.cdc_activity_enter_right, R.anim.cdc_activity_alpha_out)
    }
}
