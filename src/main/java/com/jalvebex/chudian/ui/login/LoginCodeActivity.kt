/*
 * Hosts the SMS-code login flow: it places a LoginCodeFragment into ll_content and listens on
 * RxBus, finishing when a MessageEvent arrives with what 1 and obj true. Unlike LoginActivity, the
 * loginState decrement happens in onDestroy, after unregistering, and only while the count is
 * positive.
 */
package com.jalvebex.chudian.ui.login

import android.os.Bundle
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.common.base.BaseActivity
import com.jalvebex.chudian.bean.event.MessageEvent
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.zues.event.RxBus

/**
 * 验证码登录
 */
class LoginCodeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity_login_code)
        val fragment = LoginCodeFragment.create()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.ll_content, fragment, "LoginCodeFragment")
            .commitAllowingStateLoss()
        RxBus.register(this)
    }

    override fun onDestroy() {
        RxBus.unregister(this)
        super.onDestroy()
        if(LoginManager.loginState > 0){
            LoginManager.loginState = LoginManager.loginState - 1
        }
    }

    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        // Other what values, or an obj that is not exactly true, are ignored.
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
}
