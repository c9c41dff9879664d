/*
 * Both functions forward unchanged to AppInitializer. Unlike the nested
 * AppInitializer.LoginHelper, this one takes any Context, also opens cards, and passes extra
 * through.
 */
package com.jalvebex.chudian.bootstrap

import android.content.Context
import tv.miroro.play.data.bean.CommonBean

/**
 * The sign-in gate and card opening for screens that reach them by this name (see AppInitializer).
 */
object LoginHelper {
    fun checkLoginAndRedirect(context: Context?, extra: Map<String, Any>?): Boolean =
            AppInitializer.checkLoginAndRedirect(context, extra)

    fun handleBeanClick(context: Context?, bean: CommonBean?, extra: Map<String, Any>?) =
            AppInitializer.handleBeanClick(context, bean, extra)
}
