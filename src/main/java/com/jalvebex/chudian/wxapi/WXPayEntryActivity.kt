/*
 * Receives the WeChat payment result, turns it into a local broadcast that other parts of the app
 * can listen for, and then closes itself. Intents arriving at creation or through onNewIntent both
 * go to the shared API, which calls onResp.
 */
package com.jalvebex.chudian.wxapi

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.jalvebex.chudian.bootstrap.WxApiHolder
import com.jalvebex.chudian.common.base.BaseActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import tv.miroro.zues.utils.Logger

/**
 *注意修改项目包名中的wxapi路径下
 */

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private val api = WxApiHolder.api

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() pointing at the intent being handled.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        // Only pay responses (type 5) are broadcast. Any other response just finishes.
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val code = baseResp.errCode
            Logger.log(TAG, "code:$code")
            // errCode 0 maps to the success action and -2 to the canceled action. Any other value,
            // for example -1, maps to the failed action.
            val action = when (code) {
                0 -> {
                    "com.kascendpay.success"
                }
                -2 -> {
                    "com.kascendpay.canceled"
                }
                else -> "com.kascendpay.failed"
            }
            val intent = Intent(action)
            intent.putExtra("kaspay_method", 3)
            // The broadcast stays inside this process, so only receivers registered with
            // LocalBroadcastManager see it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        // Runs for every response, so the activity never stays open after a callback.
        finish()
    }
}
