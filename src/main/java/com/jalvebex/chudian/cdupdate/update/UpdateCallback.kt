/*
 * Listener for an update run: start, progress, found version info, finish result and errors.
 */
package com.jalvebex.chudian.cdupdate.update

import com.jalvebex.chudian.cdupdate.bean.VersionInfo

interface UpdateCallback {

    fun onStart()

    fun onProgress(progress: Int)

    fun onUpdateFound(status: Int?, info: VersionInfo?)

    fun onFinish(success: Boolean)

    fun onError()
}
