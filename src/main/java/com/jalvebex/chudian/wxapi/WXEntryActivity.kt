package com.jalvebex.chudian.wxapi

import android.content.Intent
import android.os.Bundle
import cn.sharesdk.wechat.utils.WechatHandlerActivity
import com.jalvebex.chudian.bootstrap.WxApiHolder
import com.tencent.b.a.b.b
import com.tencent.b.a.f.c
import tv.miroro.zues.event.RxBus

class WXEntryActivity : WechatHandlerActivity(), c {

    private val tag = "WXEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxApiHolder.api.a(intent, this)
        RxBus.register(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent returning the newest intent after relaunch.
        setIntent(intent)
        WxApiHolder.api.a(intent, this)
    }

    override fun onDestroy() {
        // Balances the register in onCreate so the bus drops this activity before it is destroyed.
        RxBus.unregister(this)
        super.onDestroy()
    }

    override fun onReq(baseReq: com.tencent.b.a.b.a?) {
    }

    override fun onResp(baseResp: b?) {
        if (baseResp is com.tencent.b.a.d.c.a) {
            val resp: com.tencent.b.a.d.c.a = baseResp
        }
    }

}
