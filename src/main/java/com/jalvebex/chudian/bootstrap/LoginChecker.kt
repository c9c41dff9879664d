/*
 * Forwards unchanged to AppInitializer.checkLoginAndRedirect: true when signed in, otherwise opens
 * sign-in and returns false.
 */
package com.jalvebex.chudian.bootstrap

import android.content.Context

/**
 * The sign-in gate (see AppInitializer.checkLoginAndRedirect).
 */
object LoginChecker {
    fun checkLoginAndRedirect(context: Context?, extra: Map<String, Any>?): Boolean =
            AppInitializer.checkLoginAndRedirect(context, extra)
}
