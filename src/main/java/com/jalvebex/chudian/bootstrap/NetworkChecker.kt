/*
 * Returns false when the connectivity service is missing or is not a ConnectivityManager, or when
 * there is no active network. Only a connected active network gives true.
 */
package com.jalvebex.chudian.bootstrap

import android.content.Context
import android.net.ConnectivityManager
import tv.miroro.basis.router.Router

/**
 * Whether the device has a connected network now.
 */
object NetworkChecker {
    fun isConnected(): Boolean {
        val cm = Router.application().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }
}
