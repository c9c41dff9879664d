/*
 * Shows a web page in a fragment, with pull-to-refresh and a status view that swaps with the
 * WebView. onCreate reads an H5Options parcelable from the arguments, and onViewCreated wires up
 * the refresh listener, the JS handlers, the page-load listener, the title-forwarding chrome
 * client and the reload button. The page-load callbacks and the refresh listener share the loading
 * flag and the WebView tag "error", and together they decide which onEmptyEvent code is shown. JS
 * handlers must be registered before KasWebview.installBridge receives the bridge.
 */
package com.jalvebex.chudian.ui.h5

import android.graphics.Bitmap
import android.os.Bundle
import android.support.annotation.ColorInt
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.widgets.webview.FileChooserChromeClient
import com.jalvebex.chudian.widgets.webview.KasWebview
import com.jalvebex.chudian.widgets.webview.PageLoadListener
import kotlinx.android.synthetic.main.main_fragment_refresh_h5.*
import tv.miroro.widget.jsbridge.JsCallback
import tv.miroro.widget.jsbridge.JsHandler
import tv.miroro.widget.jsbridge.JsBridge
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.IntentUtils
import org.json.JSONObject

/**
 * 内置H5页面
 */
class H5Fragment : BaseFragment() {
    private var url: String? = null
    /**
     * When true, the back key first walks the WebView's history and only falls through once there
     * is nothing left to go back to.
     */
    private var backNavigates = false
    private var swipeEnabled = false
    /**
     * Set by pull-to-refresh so that onPageStarted skips the full loading screen and the old page
     * stays visible; onPageFinished and onReceivedError reset it to false.
     */
    private var loading = false
    private var pageFinished = false
    private var jsBridge : JsBridge? = null
    private var titleListener:TitleListener? = null
    //是否需要自己加载页面，默认需要
    private var loadOnViewCreated = true
    //背景色
    @ColorInt
    private var backgroundColor = -0x1

    companion object {

        /**
         * Options travel in the arguments bundle and are read back in onCreate, while the bridge
         * is kept only in this field; a null bridge is replaced with a new one in
         * registerJsHandlers.
         */
        fun newInstance(options: H5Options, jsBridge: JsBridge?): H5Fragment {
            val fragment = H5Fragment()
            fragment.jsBridge = jsBridge
            val bundle = Bundle()
            bundle.putParcelable("H5Options", options)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(options: H5Options): H5Fragment {
            return newInstance(options, null)
        }
    }

    fun setTitleListener(listener: TitleListener?) {
        this.titleListener = listener
    }

    public fun getTitleListener():TitleListener?{
        return this.titleListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each option falls back to a default when the arguments or the parcelable are missing: an
        // empty url, no back navigation, load on view creation, swipe off and a background of
        // -0x1.
        val options = arguments?.getParcelable<H5Options>("H5Options")
        url = options?.url?:""
        backNavigates = options?.backNavigates?:false
        loadOnViewCreated = options?.loadOnViewCreated ?: true
        swipeEnabled = options?.swipeEnabled?:false
        backgroundColor = options?.backgroundColor ?: -0x1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_refresh_h5, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The value -0x1 is treated as "keep the layout's background", so only other colors are
        // applied, and they go to both the root view and the WebView.
        if (backgroundColor != -0x1){
            view.setBackgroundColor(backgroundColor)
            webview.setBackgroundColor(backgroundColor)
        }

        swipeRefreshLayout?.setEnabled(swipeEnabled)
        swipeRefreshLayout?.setColorSchemeResources(R.color.main_swap_holo_green_bright,
                R.color.main_swap_holo_bule_bright,
                R.color.main_swap_holo_green_bright,
                R.color.main_swap_holo_bule_bright)
        // Hides the refresh spinner at once, because progress is reported through the status view
        // rather than the spinner.
        swipeRefreshLayout?.setOnRefreshListener {
            swipeRefreshLayout?.setRefreshing(false)
            if (IntentUtils.isNetworkAvailable()) {
                // For example, after a pull, onPageStarted sees loading == true and does not call
                // onEmptyEvent(1), so the current content stays on screen until onPageFinished
                // shows code 2.
                loading = true
                // The tag is cleared first so that an "error" left by an earlier failure does not
                // turn this load's onPageFinished into code 4.
                webview?.let { webview ->
                    webview.tag = null
                    if (url.isNullOrEmpty()) {
                        webview.loadUrl("")
                    } else {
                        webview.loadUrl(url)
                    }
                }
            } else {
                onEmptyEvent(3)
            }
        }

        // This has to come before installBridge, since it may create the bridge that installBridge
        // receives.
        registerJsHandlers()

        KasWebview.installBridge(webview, activity, object : PageLoadListener() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // onPageStarted disables swiping while a page loads, and onPageFinished restores
                // the user's swipeEnabled setting.
                if (!isActivityFinishing()) {
                    swipeRefreshLayout?.setEnabled(false)
                    if (!loading) onEmptyEvent(1)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!isActivityFinishing()) {
                    pageFinished = true
                    loading = false
                    swipeRefreshLayout.isEnabled = swipeEnabled
                    // onPageFinished also runs after a failed load, so the tag set in
                    // onReceivedError is what tells a failure (4) apart from success (2); lost
                    // connectivity (3) takes priority over both.
                    val tag = view?.tag
                    if (IntentUtils.isNetworkAvailable()) {
                        // onReceivedError marks a failed page with the "error" tag
                        if ("error" == tag) {
                            onEmptyEvent(4)
                        } else {
                            onEmptyEvent(2)
                        }
                    } else {
                        onEmptyEvent(3)
                    }
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (!isActivityFinishing()) {
                    loading = false
                    if (view != null) {
                        // Any exception from stopLoading is ignored so that the swipe state and
                        // the error tag below are still set.
                        try {
                            view.stopLoading()
                        } catch (e1: Exception) {
                        }
                    }
                    swipeRefreshLayout?.setEnabled(swipeEnabled)
                    view?.tag = "error"
                }
            }
        }, jsBridge)

        webview.setWebChromeClient(object : FileChooserChromeClient(activity) {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Each title the page reports is passed to the listener, if one is set, with null
                // allowed.
                titleListener?.onTitleChanged(title)
            }
        })

        emptyView.setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isActivityFinishing()) {
                    loadPage()
                }
            }
        })
        // When this is false, nothing loads until the user taps reload in emptyView or pulls to
        // refresh, if swiping is enabled.
        if (loadOnViewCreated)loadPage()
        RxBus.register(this)
    }

    override fun onResume() {
        super.onResume()
        webview?.resumeTimers()
        webview?.onResume()
    }

    override fun onPause() {
        // WebView timers are paused before super.onPause and resumed in onResume, keeping the page
        // idle while the fragment is in the background.
        webview?.pauseTimers()
        webview?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Unregisters from RxBus before destroying the WebView, mirroring the registration at the
        // end of onViewCreated.
        RxBus.unregister(this)
        webview?.destroy()
        super.onDestroyView()
    }

    /**
     * Returns true only when the back key was used for WebView history, so false lets the host
     * handle the key.
     */
    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (backNavigates) {
                    if (webview != null && webview.canGoBack()) {
                        webview.goBack()
                        return true
                    }
                }

            }
            else -> {
            }
        }
        return false
    }

    /**
     * Switches between the WebView and emptyView: 2 shows the page, 1 shows emptyView's loading
     * state, and 3 to 6 show the matching emptyView state; other codes change nothing.
     */
    override fun onEmptyEvent(eventCode: Int) {
        when (eventCode) {
            // page content
            2 -> {
                webview.visibility = View.GONE.let { View.VISIBLE }
                emptyView.visibility = View.GONE
            }
            // loading
            1 -> {
                webview.visibility = View.GONE
                emptyView.showView(1)
            }
            3, 4, 5, 6 -> {
                webview.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.showView(eventCode)
            }
            else -> {
            }
        }
    }

    /**
     * Unlike the refresh path, this leaves loading false, so onPageStarted shows the loading
     * screen (code 1) before the page appears.
     */
    private fun loadPage() {
        webview?.let { webview ->
            webview.tag = null
            swipeRefreshLayout?.setRefreshing(false)
            if (IntentUtils.isNetworkAvailable()) {
                if (url.isNullOrEmpty()) {
                    webview.loadUrl("")
                } else {
                    webview.loadUrl(url)
                }
            } else {
                onEmptyEvent(3)
            }
        }
    }

    private fun registerJsHandlers() {
        if (jsBridge == null) {
            jsBridge = JsBridge()
        }
        // closeView is added only when the bridge has no handler of that name, so a handler
        // already on a caller-supplied bridge is kept, whereas swipeEnable is registered without
        // that check.
        if (jsBridge?.getHandler("closeView") == null) {
            jsBridge?.registerHandler("closeView", object : JsHandler {
                override fun handle(data: String?, callback: JsCallback?) {
                    activity?.finish()
                    callback?.send(ChudianJS.getResultOk())
                }
            })

        }
        // Expects data such as {"swipeEnable":true}; bad JSON or a missing key keeps the current
        // value. Empty data changes nothing and sends no callback.
        jsBridge?.registerHandler("swipeEnable", object : JsHandler {
            override fun handle(data: String?, callback: JsCallback?) {
                if (!data.isNullOrEmpty()) {
                    var swipeValue: JSONObject? = null
                    try {
                        swipeValue = JSONObject(data)
                    } catch (e: Exception) {}
                    swipeEnabled = swipeValue?.optBoolean("swipeEnable", swipeEnabled) ?: swipeEnabled
                    swipeRefreshLayout?.setEnabled(swipeEnabled)
                    callback?.send(ChudianJS.getResultOk())
                }
            }
        })
    }


    /**
     * Implemented by hosts that want to show the page title as the WebView reports it.
     */
    public interface TitleListener{
        fun onTitleChanged(title:String?)
    }

}
