/*
 * A WebView that adds the app's user-agent suffix, URL packing, remote debugging in debug builds
 * and a JsBridge for native/JS calls. initCustomSettings creates the bridge, and installBridge
 * later attaches ChudianJS, any extra handlers and the page-load client to it. loadUrl sends page
 * URLs through AppInitializer.packUrl, while callJsFunction calls the base loadUrl directly so
 * javascript: URLs are not packed. download asks for confirmation before saving an image to the
 * public Pictures folder, and destroy tears down ChudianJS before the WebView itself.
 */
package com.jalvebex.chudian.widgets.webview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.webkit.WebView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.common.UserAgent
import com.jalvebex.chudian.ui.h5.ChudianJS
import tv.miroro.basis.router.Router
import tv.miroro.widget.jsbridge.JsCallback
import tv.miroro.widget.jsbridge.JsHandler
import tv.miroro.widget.jsbridge.JsBridge
import tv.miroro.widget.webview.HandlerProvider
import tv.miroro.widget.webview.SimpleWebview
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.Logger as LogUtils
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.ImageDownloader
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

class KasWebview : SimpleWebview {
    companion object {
        const val TAG = "KasWebview"

        @SuppressLint("AddJavascriptInterface")
        fun installBridge(webview: KasWebview?, context: Context?, pageLoadListener: PageLoadListener?, supplier: HandlerProvider?) {
            if (webview != null && context != null) {
                val jsBridge = webview.jsBridge
                val chudianJS = ChudianJS(context, jsBridge)
                chudianJS.init()
                supplier?.getHandlers()?.forEach {
                    jsBridge.registerHandler(it.key, it.value)
                }
                // Kept on the view so destroy can tear ChudianJS down together with the WebView.
                webview.chudianJs = chudianJS
                pageLoadListener?.setBridge(jsBridge)
                webview.webViewClient = pageLoadListener
            }
        }
    }

    /**
     * Assigned in initCustomSettings; registerHandler, callHandler or installBridge used before
     * that throw UninitializedPropertyAccessException.
     */
    private lateinit var jsBridge: JsBridge

    private var chudianJs: ChudianJS? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun initWebSettings() {
        super.initWebSettings()
        // Appends the app's suffix to the platform default user agent rather than replacing it.
        settings.userAgentString = settings.userAgentString + UserAgent.userAgent
    }

    override fun initCustomSettings() {
        super.initCustomSettings()
        // Remote debugging of page contents needs API 19 and is switched on only in debug builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Router.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        AppInitializer.initWebViewCache(context)
        jsBridge = JsBridge(this)
    }

    override fun loadUrl(h5Url: String?) {
        var tempUrl = AppInitializer.packUrl(h5Url)
        // An empty or null packed URL is replaced with "" so the base loadUrl never receives null.
        if (AppContext.isEmpty(tempUrl as CharSequence?)) {
            tempUrl = ""
        }
        LogUtils.log(KasWebview.TAG, "loadUrl=" + tempUrl)
        super.loadUrl(tempUrl)
    }

    /**
     * Called with an image URL; nothing is downloaded until the user confirms the dialog.
     */
    override fun download(context: Context, url: String) {
        SweetAlertDialog(context)
                .setCancelClickListener(DismissClickListener)
                .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                    override fun onClick(dialog: SweetAlertDialog) {
                        dialog.dismiss()
                        if (AppContext.isEmpty(url)) {
                            // Toasts are shown only while this view is still attached, so a result
                            // that arrives after the page is gone stays silent.
                            if (ViewCompat.isAttachedToWindow(this@KasWebview)) {
                                ToastUtils.show(context, context.getString(R.string.main_download_fail))
                            }
                        } else {
                            // The image is saved into the shared Pictures directory, and the
                            // success toast names the path the downloader reports.
                            val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            ImageDownloader.download(url, pictures.absolutePath, object : ImageDownloader.DownloadCallback {
                                override fun onResult(success: Boolean, filePath: String?) {
                                    if (ViewCompat.isAttachedToWindow(this@KasWebview)) {
                                        if (success) {
                                            ToastUtils.show(context, context.getString(R.string.main_img_already_download, filePath))
                                        } else {
                                            ToastUtils.show(context, context.getString(R.string.main_download_fail))
                                        }
                                    }
                                }
                            })
                        }

                    }
                })
                .setCancelText(context.getString(R.string.main_alert_cancel))
                .setConfirmText(context.getString(R.string.main_alert_confirm))
                .setContentText(context.getString(R.string.main_download_img))
                .show()
    }

    override fun destroy() {
        // ChudianJS is torn down before the WebView is destroyed.
        chudianJs?.destroy()
        super.destroy()
    }

    fun registerHandler(handlerName: String, handler: JsHandler) {
        jsBridge.registerHandler(handlerName, handler)
    }

    fun callHandler(handlerName: String, obj: String?, callback: JsCallback?) {
        jsBridge.callHandler(handlerName, obj, callback)
    }

    /**
     * Example: method "done" with a map {a="it's"} gives javascript:done('{"a":"it\'s"}'); with a
     * null obj it gives javascript:done(). Backslashes are doubled before quotes are escaped, so
     * the added escape backslashes are not doubled again. A null JSON result becomes the text null
     * inside the quotes.
     */
    fun callJsFunction(method: String, obj: Any?) {
        val url = if (obj == null) {
            String.format("javascript:%s()", method)
        } else {
            // escaped so the JSON survives inside a single-quoted JS string literal
            val json = JsonUtils.toJson(obj)?.replace("\\", "\\\\")?.replace("'", "\\'")
            "javascript:$method('$json')"
        }
        LogUtils.log(KasWebview.TAG, "call js :" + url)
        // The base loadUrl is used so the javascript: URL skips packUrl in the overridden loadUrl.
        super.loadUrl(url)
    }

    /**
     * A stateless singleton, so every download dialog shares one instance for its cancel button.
     */
    private object DismissClickListener : SweetAlertDialog.SweetAlertClickListener {
        override fun onClick(dialog: SweetAlertDialog) {
            dialog.dismiss()
        }

    }
}
