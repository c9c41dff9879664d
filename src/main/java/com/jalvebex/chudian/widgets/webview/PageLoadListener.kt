/*
 * Decides, for each navigation in a WebView, whether the page loads it or the app handles it. Both
 * shouldOverrideUrlLoading overloads use the same order. The bridge-loaded marker URL is swallowed
 * first, then the optional JsBridgeHandler may claim the URL, then handleUrl tries its external
 * intents, and only then does the base client decide. The bridge handler is shared state set
 * through setBridge, and it is also told when each page finishes.
 */
package com.jalvebex.chudian.widgets.webview

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.jalvebex.chudian.DeepLinkManager
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.widget.jsbridge.JsBridge
import tv.miroro.widget.jsbridge.JsBridgeHandler
import tv.miroro.widget.webview.BaseWebViewClient
import tv.miroro.zues.utils.IntentUtils

open class PageLoadListener : BaseWebViewClient() {

    companion object {
        private const val WVJBFLAG = "wvjbscheme://__BRIDGE_LOADED__"
    }

    private var bridge: JsBridgeHandler? = null

    /**
     * A null argument leaves any earlier handler in place rather than clearing it.
     */
    fun setBridge(jsBridge: JsBridge?) {
        jsBridge?.let { bridge = JsBridgeHandler(it) }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (!url.isNullOrEmpty()) {
            // The marker URL is consumed here, so the WebView never tries to navigate to it.
            if (url!!.contains(WVJBFLAG)) {
                return true
            }
        }
        // Any URL that handleUrl recognizes returns true, so the WebView does not load it itself.
        return if (bridge?.shouldOverrideUrlLoading(view, url) == true) true else handleUrl(view, url) || super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Below API 24 the system calls the String overload instead, so on those versions this
        // overload only defers to the base client.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val url = request?.url?.toString()
            if (!url.isNullOrEmpty() && url!!.contains(WVJBFLAG)) {
                return true
            }
            if (bridge?.shouldOverrideUrlLoading(view, url) == true) return true
            handleUrl(view, url) || super.shouldOverrideUrlLoading(view, request)
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Forwarded after the base client so the bridge sees every finished page.
        bridge?.onPageFinished(view, url)
    }

    private fun handleUrl(view: WebView?, url: String?): Boolean {
        if (view == null || url.isNullOrEmpty()) {
            return false
        }
        val context = view.context
        // The match is a substring anywhere in the URL. It returns true even when no activity
        // resolves the intent, so the URL is dropped rather than loaded.
        if (url!!.contains("huanyu")) {
            // 交给外部应用打开
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (IntentUtils.canResolve(context, intent)) {
                context.startActivity(intent)
            }
            return true
        } else if (url!!.contains("tel:")) {
            // 处理拨号
            val uri = FileUtils.toUri(url)
            uri?.let {
                val intent = Intent(Intent.ACTION_DIAL, uri)
                if (IntentUtils.canResolve(view.context, intent)) {
                    view.context.startActivity(intent)
                }
            }
            return true
        } else {
            // 处理跳转
            val schemes = DeepLinkManager.getSchemes()
            if (!schemes.isNullOrEmpty() && schemes!!.any { url.toLowerCase().contains(it.toLowerCase()) }) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // NEW_TASK lets startActivity work when the view's context is not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = Uri.parse(url)
                if (IntentUtils.canResolve(view.context, intent)) {
                    view.context.startActivity(intent)
                }
                return true
            }
        }
        return false
    }
}
