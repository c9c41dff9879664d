package com.jalvebex.chudian.cdupdate

import android.os.Environment

object UpdateConfig {
    fun getPackageName(): String = "com.jalvebex.chudian"

    val protocol = "https://"

    // Resolved once when the object is first loaded
    private val externalStoragePath: String = Environment.getExternalStorageDirectory().absolutePath

    /**
     * Returns the value cached at object load, not a fresh lookup.
     */
    fun getExternalStoragePath(): String {
        return externalStoragePath
    }
}
