/*
 * Requests an SMS code for a phone number and reports progress to the held LoginCodeFragment:
 * start disables Next, success shows the code step and starts the countdown, and failure resets
 * the countdown, re-enables Next and shows a toast. Each callback first checks hasValue(), so
 * responses are dropped when no fragment is held.
 */
package com.jalvebex.chudian.ui.login

import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.utils.AppContext

class LoginCodePresenter:ValueHolder<LoginCodeFragment>(){
    /**
     * 获取验证码
     */
    fun requestCode(phone: String): Unit {
        GameMateApi.sendSmsCode(phone, object : HttpCallback() {
            override fun onSuccess(message: String?, json: JSONObject?) {
                if(hasValue()) {
                    value?.updateNextButton(true)
                    value?.showCodeStep(true, phone)
                }
            }

            override fun onFailure(code: Int, message: String?, detail: String?) {
                if(hasValue()) {
                    value?.resetCountdown()
                    value?.updateNextButton(true)
                    // An empty server message falls back to the generic get-code-failure string.
                    if(AppContext.isEmpty(message)) {
                        ToastUtils.show(AppContext.get().getString(R.string.main_str_getcode_failure))
                    } else {
                        ToastUtils.show(message)
                    }
                }
            }

            override fun onStart() {
                if(hasValue()) {
                    value?.updateNextButton(false)
                }
            }
        })
    }
}
