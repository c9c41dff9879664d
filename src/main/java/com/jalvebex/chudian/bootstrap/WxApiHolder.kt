/*
 * The API object is created from the Router's Application and registered on the first read of api,
 * and the same instance is returned after that.
 */
package com.jalvebex.chudian.bootstrap

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import tv.miroro.basis.router.Router

/**
 * The app's one WeChat API object (WeChat open SDK), registered with the app id on first use.
 */
object WxApiHolder {
    /** The WeChat app id the app is registered under (none is configured here). */
    const val APP_ID = ""

    val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(Router.application(), APP_ID, false).apply { registerApp(APP_ID) }
    }
}
