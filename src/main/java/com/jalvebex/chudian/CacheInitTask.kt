/*
 * Runnable that calls AppInitializer.initCommon when a TaskExecutor runs it.
 */
package com.jalvebex.chudian

import com.jalvebex.chudian.bootstrap.AppInitializer

internal object CacheInitTask : Runnable {
    override fun run() {
        AppInitializer.initCommon()
    }
}
