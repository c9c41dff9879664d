/*
 * Handles the reply to DeepLinkManager.showCoupon: clears its pending flag and, when a URL
 * arrives, shows it in an H5CouponDialog over the resumed activity.
 */
package com.jalvebex.chudian

import android.support.v4.app.FragmentActivity
import com.jalvebex.chudian.upload.ActivityTracker
import com.jalvebex.chudian.ui.h5.H5CouponDialog
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback

internal class CouponCallback : HttpCallback() {
    override fun onFailure(code: Int, msg: String?, data: String?) {
        DeepLinkManager.pending = false
        // A failure with code -1 leaves closed false, so a later showCoupon may request again; any
        // other code blocks requests until reset.
        if (code != -1) DeepLinkManager.closed = true
    }

    override fun onSuccess(msg: String?, data: JSONObject?) {
        DeepLinkManager.pending = false
        DeepLinkManager.closed = true
        val url = data?.optString("data")
        if (!url.isNullOrEmpty()) {
            // No dialog appears when no FragmentActivity is resumed.
            val activity = ActivityTracker.getCurrentActivity() as? FragmentActivity
            if (activity != null) {
                val dialog = H5CouponDialog.newInstance(url, true)
                dialog.show(activity.supportFragmentManager, "h5CouponDialog")
            }
        }
    }

    override fun onStart() {

    }

}
