package com.jalvebex.chudian.common.service

import tv.miroro.basis.router.RouterService
import java.io.File

interface Uploader : RouterService {

    /**
     * Uploads file as an upload of the given type (the server's upload kind), with the user's token.
     */
    fun upload(type: String, file: File, callback: Callback?, token: String? = null)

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
