/*
 * Gives the HTTP layer fixed app key and platform values, a User-Agent header and the token stored
 * in DataProvider, and handles 401 responses. setup must run before getHeaders includes the
 * User-Agent.
 */
package com.jalvebex.chudian.upload

import android.app.Application
import com.jalvebex.chudian.upload.ActivityTracker
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.UserAgent
import com.jalvebex.chudian.common.service.DataProvider
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.HttpConfig

class HttpConfigProvider : HttpConfig {
    private val headers = HashMap<String, String>()

    override fun setup(application: Application) {
        headers["User-Agent"] = UserAgent.userAgent
    }

    override fun getAppKey(): String? {
        return "YOUR_APP_KEY"
    }

    override fun getPlatform(): String {
        return "CSGMAndroid"
    }

    override fun getToken(): String {
        // Empty when no DataProvider is registered or no token is stored.
        return Router.getInstance().get(DataProvider::class.java)?.getString("token", "") ?: ""
    }

    override fun handleUnauthorized(code: Int): Boolean {
        // On 401, clears login data and opens login from the resumed activity, which may be null;
        // returning true tells the caller the code was handled.
        if (code == 401) {
            LoginManager.clearLoginData()
            val currentActivity = ActivityTracker.getCurrentActivity()
            Navigator.openLogin(currentActivity, null)
            return true
        }
        return false
    }

    override fun getHeaders(): Map<String, String> {
        // Returns the internal map itself, not a copy.
        return headers
    }
}
