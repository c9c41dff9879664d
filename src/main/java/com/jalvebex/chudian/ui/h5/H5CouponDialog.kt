/*
 * newInstance stores url and transparent in the arguments, so they survive re-creation.
 * onViewCreated builds the H5Fragment from them once, onCreateDialog clears the window background,
 * and onStart stretches the window over the whole screen. The dialog talks to the page only
 * through its own JsBridge, on which closeView is registered before the fragment is created.
 */
package com.jalvebex.chudian.ui.h5

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.jalvebex.chudian.R
import tv.miroro.widget.jsbridge.JsCallback
import tv.miroro.widget.jsbridge.JsHandler
import tv.miroro.widget.jsbridge.JsBridge

/**
 * The coupon pop-up (DeepLinkManager.showCoupon → CouponCallback): the coupon H5 page in a
 * full-screen dialog. With transparent set the page is drawn over the app without a background.
 * The page closes it through the bridge's closeView.
 */
class H5CouponDialog : DialogFragment() {

    companion object {
        fun newInstance(url: String?, transparent: Boolean): H5CouponDialog {
            val dialog = H5CouponDialog()
            dialog.arguments = Bundle().apply {
                putString("url", url)
                putBoolean("transparent", transparent)
            }
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Clears the window background so no dialog frame shows behind the page.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_dialog_h5_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only an empty container gets a fragment; after re-creation the restored child is kept,
        // so the page is not loaded twice.
        if (childFragmentManager.findFragmentById(R.id.flContainer) == null) {
            val transparent = arguments?.getBoolean("transparent") ?: false
            // When not transparent, a null backgroundColor passes no colour at all; when
            // transparent, Color.TRANSPARENT is passed.
            val options = H5Options(arguments?.getString("url"), backgroundColor = if (transparent) Color.TRANSPARENT else null)
            // closeView closes this dialog, not the activity under it.
            val bridge = JsBridge()
            bridge.registerHandler("closeView", object : JsHandler {
                override fun handle(data: String?, callback: JsCallback?) {
                    // The state-loss variant lets the page close the dialog even after the host
                    // has saved its state, where a plain dismiss would throw.
                    dismissAllowingStateLoss()
                    callback?.send(ChudianJS.getResultOk())
                }
            })
            childFragmentManager.beginTransaction().replace(R.id.flContainer, H5Fragment.newInstance(options, bridge)).commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists, so the window fills the screen in both
        // directions.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
