/*
 * Application entry point that runs setup in every process: shared utilities, the avatar
 * placeholder and the Router service framework. It then picks extra setup by the current process
 * name. Router has to be initialized before getMyProcessName runs, because that method gets the
 * application from Router. Only the main process queues CacheInitTask on the TaskExecutor, so
 * common setup there runs on an executor thread rather than inside onCreate.
 */
package com.jalvebex.chudian

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.common.StoragePaths
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.executor.TaskExecutor
import tv.miroro.zues.utils.AppContext as AppUtils
import java.io.File

class AppContext : Application() {

    override fun onCreate() {
        super.onCreate()

        // 初始化zues工具类
        AppUtils.init(this, File(StoragePaths.imagePath))

        AvatarPlaceholder.setup(this)

        val hasLicense = AppInitializer.hasLicenseFile()

        // 初始化服务框架
        Router.init(Router.Builder(this).license(hasLicense).debug(false))

        // A null name, or any name other than the three listed, skips all process-specific setup.
        val processName = getMyProcessName()
        if ("com.jalvebex.chudian:mult" == processName) {
            AppInitializer.initJPush()
        } else if ("com.jalvebex.chudian:filedownloader" == processName) {
            AppInitializer.initDownloader()
        } else if ("com.jalvebex.chudian" == processName) {
            AppInitializer.initMain()
            TaskExecutor.getInstance().execute(CacheInitTask)
        }
    }

    /**
     * Matches this process's pid against the running-process list. Returns null when the
     * ActivityManager or the list is unavailable, or when no entry matches.
     */
    private fun getMyProcessName(): String? {
        val pid = android.os.Process.myPid()

        val manager = Router.application().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

        val runningAppProcesses = manager?.runningAppProcesses
        if (runningAppProcesses == null || runningAppProcesses!!.isEmpty()) {
            return null
        }

        for (runningAppProcessInfo in runningAppProcesses!!) {
            if (runningAppProcessInfo.pid == pid) {
                return runningAppProcessInfo.processName
            }
        }

        return null
    }
}
