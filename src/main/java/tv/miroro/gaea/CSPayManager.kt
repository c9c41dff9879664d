/*
 * Holds one shared PayAppParam, built once. Its fields are mutable, so a change reaches every
 * later caller.
 */
package tv.miroro.gaea

import tv.miroro.gaea.config.PayConfig
import tv.miroro.gaea.model.PayAppParam

/**
 * The payment module's app-wide parameters.
 */
object CSPayManager {
    private val appParam = PayAppParam().apply {
        appId = PayConfig.appId
        appName = "chudian"
    }

    @JvmStatic
    fun getAppParam(): PayAppParam = appParam
}
