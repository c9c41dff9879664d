/*
 * RxJava Action that clears the app cache through AppInitializer when run.
 */
package com.jalvebex.chudian.ui.settings

import com.jalvebex.chudian.bootstrap.AppInitializer
import io.reactivex.functions.Action

object ClearCacheAction : Action {
    override fun run() {
        AppInitializer.clearCache()
    }
}
