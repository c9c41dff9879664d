/*
 * Reads the "CHANNEL" application meta-data on every call, with no caching.
 */
package com.jalvebex.chudian.upload

import android.content.pm.PackageManager
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.service.ChannelService

/**
 * The distribution channel: the application's meta-data "CHANNEL", null when the build names none.
 */
class ChannelProvider : ChannelService {
    override fun channel(): String? {
        val app = Router.application()
        return try {
            // toString covers non-string meta-data, so a manifest value of 1001, stored as an
            // Integer, comes back as "1001". A missing meta-data bundle gives null.
            app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("CHANNEL")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            // Only thrown when the app's own package cannot be found.
            null
        }
    }
}
