/*
 * Warms up a KasWebview by loading a fixed page with the JS bridge installed. A timer on the main
 * thread then destroys the view and clears every reference.
 */
package com.jalvebex.chudian.widgets.webview

import android.content.Context
import tv.miroro.basis.rxjava.RxScheduler
import tv.miroro.basis.rxjava.thread.ThreadType
import tv.miroro.zues.utils.AppContext
import java.util.concurrent.TimeUnit

/**
 * WebView 预加载
 */
class WebViewPreloader(context: Context) {

    private var context: Context? = context

    private var timeoutSeconds: Int = 60

    private var webView: KasWebview? = null

    private var url: String? = "https://cdn.example/appcache2.html"

    fun preload() {
        val context = this.context
        // After releaseWebView has run, context and url are null, so any later call returns here
        // and loads nothing.
        if (context == null || AppContext.isEmpty(url)) {
            return
        }

        // A second call before release reuses the same view but schedules one more release.
        if (webView == null) {
            webView = KasWebview(context)
            KasWebview.installBridge(webView, context, PageLoadListener(), null)
        }

        webView?.loadUrl(url)

        // Fires after timeoutSeconds, 60 by default, whether or not the page has finished loading.
        RxScheduler.schedule(
                null,
                ThreadType.MAIN_THREAD,
                timeoutSeconds.toLong(),
                TimeUnit.SECONDS,
                Runnable { this@WebViewPreloader.releaseWebView() }
        )
    }

    private fun releaseWebView() {
        webView?.destroy()
        webView = null
        context = null
        url = null
    }
}
