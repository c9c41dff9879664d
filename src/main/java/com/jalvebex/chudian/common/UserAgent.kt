/*
 * Builds a user agent once, on first use, from a fixed prefix and the app version name.
 */
package com.jalvebex.chudian.common

import tv.miroro.basis.router.Router
import tv.miroro.zues.utils.IntentUtils as AppUtils

object UserAgent {

    val userAgent: String

    init {
        userAgent = "Android HuanYu/" + AppUtils.getVersionName(Router.application())
    }
}
