/*
 * Signs text with MD5Utils.encrypt of the secret followed by the text; getPlaceholderSign ignores
 * its input.
 */
package com.jalvebex.chudian.upload

import android.app.Application
import tv.miroro.basis.router.api.service.SignatureService
import tv.miroro.internal.core.utils.MD5Utils

class SignatureProvider : SignatureService {
    override fun setup(application: Application) {

    }

    override fun sign(secret: String, text: String): String {
        return MD5Utils.encrypt(secret + text)
    }

    override fun getPlaceholderSign(text: String): String? {
        return String()
    }
}
