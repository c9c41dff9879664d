/*
 * DataProvider that passes reads, writes and removals straight to one Preferences instance; setup
 * does nothing. put stores values as text, so getValue returns the string form rather than the
 * original object.
 */
package com.jalvebex.chudian.upload

import android.app.Application
import com.jalvebex.chudian.common.service.DataProvider
import tv.miroro.basis.preferences.Preferences

class PreferencesStore : DataProvider {
    private val prefs = Preferences()

    override fun setup(application: Application) {
    }

    override fun getValue(key: String?): Any? {
        return prefs.get(key)
    }

    override fun putString(key: String, value: String?) {
        prefs.put(key, value)
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return prefs.getString(key, defaultValue)
    }

    override fun put(key: String, value: Any?) {
        // For example, put("n", 5) stores "5", and null is stored as null.
        prefs.put(key, value?.toString())
    }

    override fun remove(key: String) {
        prefs.remove(key)
    }
}
