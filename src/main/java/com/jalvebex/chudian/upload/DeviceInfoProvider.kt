/*
 * Returns Settings.Secure.ANDROID_ID on each call. Settings.Secure.getString gives null when the
 * setting has no value.
 */
package com.jalvebex.chudian.upload

import android.provider.Settings
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.service.DeviceInfoService

/**
 * The device id sent with push registration: the system's ANDROID_ID.
 */
class DeviceInfoProvider : DeviceInfoService {
    override fun getDeviceId(): String? =
        Settings.Secure.getString(Router.application().contentResolver, Settings.Secure.ANDROID_ID)
}
