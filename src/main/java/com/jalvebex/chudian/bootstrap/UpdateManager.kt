/*
 * Runs the app's update check: checkUpdate clears the has-update flag, takes the shared
 * NotificationUpdate as both the update listener and a progress dialog, and starts CDUpdateManager
 * with the channel from ChannelService. The dialog reference and the manual flag live in this
 * object and are read by the failure callback, so they always reflect the latest checkUpdate call.
 * cancelUpdate releases both the manager and the dialog.
 */
package com.jalvebex.chudian.bootstrap

import android.annotation.SuppressLint
import com.jalvebex.chudian.R
import com.jalvebex.chudian.cdupdate.CDUpdateManager
import com.jalvebex.chudian.cdupdate.bean.VersionInfo
import com.jalvebex.chudian.cdupdate.update.NotificationUpdate
import tv.miroro.basis.router.Router
import com.jalvebex.chudian.common.service.Callback
import tv.miroro.basis.router.facade.service.ChannelService
import tv.miroro.zues.utils.AppContext

object UpdateManager {

    /**
     * 更新提示弹窗
     */
    @SuppressLint("StaticFieldLeak")
    private var updateDialog: NotificationUpdate? = null

    /**
     * 手动检查更新
     */
    private var manualCheck = false

    private val updateListener = object : CDUpdateManager.FailureCallback {
        override fun onFailure() {
            // Only a manual check showed the progress indicator, so it is hidden on failure only
            // in that case.
            if (manualCheck) {
                updateDialog?.showProgress(false,"")
            }
        }

    }

    /**
     * 检查更新
     * showLatestTip: 无更新或检查更新失败是否弹窗通知
     * manual: 是否手动检查
     */
    fun checkUpdate(showLatestTip: Boolean, manual: Boolean) {
        DeviceHelper.setHasUpdate(false)
        manualCheck = manual
        val context = Router.application()
        val updateManager = CDUpdateManager.getOrCreate(context)
        updateDialog = NotificationUpdate.instance
        // If NotificationUpdate has no instance, no listener is set and no check is made.
        updateDialog?.let {
            it.showLatestTip = showLatestTip
            if (manual) {
                it.showProgressById(true, R.string.main_check_updateing)
            }
            updateManager.setUpdateListener(it)
            updateManager.setCallback(updateListener)
            val service = Router.getInstance().get(ChannelService::class.java)
            // The check itself runs only when external storage is available.
            if (AppInitializer.isExternalStorageAvailable()) {
                updateManager.checkUpdate(showLatestTip, service?.channel(), UpdateCheckCallback(manual))
            }
        }
    }

    private class UpdateCheckCallback(val manual: Boolean): Callback<VersionInfo>{
        override fun onStart() {}
        override fun onSuccess(t: VersionInfo?) {
            t?:return
            // A non-empty download URL counts as an available update. Manual checks never set the flag.
            if (!AppContext.isEmpty(t.downloadUrl) && !manual) {
                DeviceHelper.setHasUpdate(true)
            }
        }

        override fun onFailure(code: Int, message: String?, error: Throwable?) {}
    }

    /**
     * 取消检查更新
     */
    fun cancelUpdate() {
        CDUpdateManager.release()
        // Clearing the field makes the next checkUpdate fetch NotificationUpdate.instance again.
        if (updateDialog != null) {
            updateDialog?.release()
            updateDialog?.detach()
            updateDialog = null
        }
    }

    /**
     * 隐藏dialog
     */
    fun hideDialog() {
        // Detaches the dialog without releasing it or clearing the reference, so a later failure
        // callback can still reach it.
        updateDialog?.detach()
    }

}
