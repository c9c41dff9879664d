/*
 * Receives the WeChat SDK callbacks for this app. Each incoming intent, at creation and on reuse,
 * is handed to the shared WxApiHolder.api, which calls back onReq or onResp on this activity. The
 * activity is also registered on RxBus from onCreate until onDestroy.
 */
package com.jalvebex.chudian.wxapi

import android.content.Intent
import android.os.Bundle
import cn.sharesdk.wechat.utils.WechatHandlerActivity
import com.jalvebex.chudian.bootstrap.WxApiHolder
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import tv.miroro.zues.event.RxBus

class WXEntryActivity : WechatHandlerActivity(), IWXAPIEventHandler {

    private val tag = "WXEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxApiHolder.api.handleIntent(intent, this)
        RxBus.register(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent() returning the newest intent before it is dispatched.
        setIntent(intent)
        WxApiHolder.api.handleIntent(intent, this)
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate, so the bus registration lasts exactly as long
        // as the activity.
        RxBus.unregister(this)
        super.onDestroy()
    }

    override fun onReq(baseReq: BaseReq?) {
    }

    override fun onResp(baseResp: BaseResp?) {
        if (baseResp is com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) {
            val resp: com.tencent.mm.opensdk.modelmsg.SendAuth.Resp = baseResp
        }
    }

}
