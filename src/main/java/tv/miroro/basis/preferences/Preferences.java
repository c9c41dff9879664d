/*
 * Thin wrapper over one private SharedPreferences file. The file is opened afresh from the
 * Router's Application on every call, so every method throws until Router.init has run.
 */
package tv.miroro.basis.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import tv.miroro.basis.router.Router;

/**
 * String values kept in the app's SharedPreferences file "com_jalvebex_chudian_prefs".
 */
public class Preferences {
    public static final String NAME = "com_jalvebex_chudian_prefs";

    private SharedPreferences prefs() {
        return Router.application().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public Object get(String key) {
        // Reads through getAll, so values of any stored type come back, and getString turns them
        // into text: a stored int 5 gives "5".
        return key == null ? null : prefs().getAll().get(key);
    }

    public String getString(String key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    /** A null value removes the key. */
    public void put(String key, String value) {
        // apply updates memory at once and writes the file in the background.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
