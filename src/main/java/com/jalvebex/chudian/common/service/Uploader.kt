package com.jalvebex.chudian.common.service

import tv.miroro.basis.router.RouterService
import java.io.File

interface Uploader : RouterService {

    fun uploadFile(bucket: String, file: File, callback: Callback?, folder: String = "")

    interface Callback {
        fun onStart()

        fun onProgress(percent: Int)

        // result is nullable, so callers must check url and key even on success.
        fun onSuccess(result: UploadResult?)

        fun onFailure(code: String?, message: String?, throwable: Throwable?)
    }

    class UploadResult {
        var url: String? = null
        var key: String? = null

    }

    /**
     * Empty companion so extension functions can be declared on Uploader itself.
     */
    companion object

}
