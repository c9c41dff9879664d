/*
 * Backed by one private SharedPreferences file reached through Router.application(), so every call
 * needs the Router started. saveUserInfo writes the token and the user as JSON together. getToken
 * reads the token back, and clear removes both while the update flag stays apart from them.
 */
package com.jalvebex.chudian.bootstrap

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.jalvebex.chudian.bean.MyUserInfo
import tv.miroro.basis.router.Router
import tv.miroro.zues.utils.JsonUtils

/**
 * What the device keeps of the signed-in user between runs (token, user info) and the update flag.
 */
object DeviceHelper {
    private const val PREFS = "chudian_device"
    private const val KEY_TOKEN = "token"
    private const val KEY_USER = "user_info"
    private const val KEY_HAS_UPDATE = "has_update"

    /** Schemes of outside apps the H5 pages may hand over to (pay apps), kept when installed. */
    private val candidateSchemes = listOf("alipays", "alipay")

    private fun prefs(): SharedPreferences =
            Router.application().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getInstalledSchemes(): Collection<String> {
        val pm = Router.application().packageManager
        return candidateSchemes.filter {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("$it://"))
            pm.queryIntentActivities(intent, 0).isNotEmpty()
        }
    }

    fun getToken(): String? = prefs().getString(KEY_TOKEN, null)

    /** The token kept from the last sign-in, "" when there is none. */
    fun getDefaultToken(): String? = getToken() ?: ""

    fun saveUserInfo(info: MyUserInfo) {
        // Both keys go in one editor, so a single asynchronous apply writes them together. A null
        // token passed to putString acts as a removal of that key.
        prefs().edit()
                .putString(KEY_TOKEN, info.token)
                .putString(KEY_USER, JsonUtils.toJson(info))
                .apply()
    }

    fun setHasUpdate(hasUpdate: Boolean) {
        prefs().edit().putBoolean(KEY_HAS_UPDATE, hasUpdate).apply()
    }

    fun hasUpdate(): Boolean = prefs().getBoolean(KEY_HAS_UPDATE, false)

    /** Forgets the signed-in user (the update flag stays). */
    fun clear() {
        prefs().edit().remove(KEY_TOKEN).remove(KEY_USER).apply()
    }
}
