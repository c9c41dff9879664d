/*
 * Startup and session glue. Each process calls the init functions it needs, initCommon runs in the
 * background, and onUserLogin and connectIm run after sign-in. Most functions reach the
 * Application through Router.application(), so the Router must be started first; hasLicenseFile is
 * the exception. The rest are shared helpers that go through LoginManager and Navigator: the
 * sign-in gate, opening a card by its type, adding the token to the app's web addresses, an age
 * from a birthday, and the size and clearing of the same four cache folders.
 */
package com.jalvebex.chudian.bootstrap

import android.app.Activity
import android.content.Context
import android.os.Environment
import com.jalvebex.chudian.cdpush.jpush.JPushManager
import com.jalvebex.chudian.cdupdate.CDUpdateManager
import com.jalvebex.chudian.common.StoragePaths
import com.jalvebex.chudian.common.config.AppConfig
import com.jalvebex.chudian.upload.AppServices
import com.liulishuo.filedownloader.FileDownloader
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.facade.component.LocationComponent
import tv.miroro.im.core.ChatInitCallback
import tv.miroro.im.core.ChatManager
import tv.miroro.play.data.bean.CommonBean
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * Where the app's parts are started and joined: what each process starts (initMain, initJPush,
 * initDownloader, initCommon in the background), what follows a sign-in (onUserLogin, connectIm),
 * and the small app-wide jobs the screens share (sign-in gate, card opening, cache size).
 */
object AppInitializer {
    private const val TAG = "AppInitializer"

    /** The licence file, beside the app's other files in external storage. */
    private const val LICENSE_FILE = "examplesoft/chudian/.license"

    /**
     * Whether the licence file is there; read before the Router starts (so no Application is
     * needed), and handed to it by AppContext.
     */
    @JvmStatic
    fun hasLicenseFile(): Boolean {
        return try {
            // Any exception from the storage lookup or the file check is read as no licence file.
            File(Environment.getExternalStorageDirectory(), LICENSE_FILE).isFile
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The main process: the services in the Router (and the current-activity tracker), the
     * downloader, push, the update host.
     */
    @JvmStatic
    fun initMain() {
        val app = Router.application()
        AppServices.register(app)
        initDownloader()
        JPushManager.getInstance().init()
        CDUpdateManager.configureBaseUrl(AppConfig.getUpdateBaseUrl())
    }

    /**
     * Background part of the main process start: the storage folders, and the saved sign-in
     * checked again with the server.
     */
    @JvmStatic
    fun initCommon() {
        if (isExternalStorageAvailable()) {
            File(StoragePaths.imagePath).mkdirs()
            File(StoragePaths.voicePath).mkdirs()
            File(StoragePaths.webViewCachePath).mkdirs()
        }
        // A refresh of the user's data from the server happens only when a token was saved by an
        // earlier run.
        if (LoginManager.hasCachedToken()) {
            LoginManager.fetchUserInfo(false)
        }
    }

    /** The push process. */
    @JvmStatic
    fun initJPush() {
        JPushManager.getInstance().init()
    }

    /** The downloader (its own process and the main one). */
    @JvmStatic
    fun initDownloader() {
        FileDownloader.setupOnApplicationOnCreate(Router.application()).commit()
    }

    /** After a sign-in: the chat connection. */
    @JvmStatic
    fun onUserLogin() {
        connectIm()
    }

    /**
     * Connects the chat client for the signed-in user (no-op when nobody is signed in).
     */
    @JvmStatic
    fun connectIm() {
        val user = LoginManager.currentUser ?: return
        // ChatManager is initialised before getInstance() is used to connect, with settings that
        // ImConnection.config builds from the current user.
        ChatManager.init(ChatInitCallback())
        ChatManager.getInstance().connect2(ImConnection.config(user))
    }

    /** One location fix for the feeds (through the Router's location component). */
    @JvmStatic
    fun startLocation() {
        Router.getInstance().get(LocationComponent::class.java)?.start()
    }

    /** The pay module: WeChat pay needs the app registered with WeChat. */
    @JvmStatic
    fun initGaea() {
        // Reading the lazy property is enough: the first read creates the WeChat API object and
        // registers the app, and later reads return the same object.
        WxApiHolder.api
    }

    @JvmStatic
    fun isExternalStorageAvailable(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    /**
     * True when a user is signed in; otherwise opens sign-in and returns false.
     */
    @JvmStatic
    fun checkLoginAndRedirect(context: Context?, extra: Map<String, Any>?): Boolean {
        if (LoginManager.isLoggedIn()) {
            return true
        }
        Navigator.openLogin(context, extra)
        return false
    }

    /** The same gate, for the screens that call it by this name. */
    object LoginHelper {
        fun checkLoginAndRedirect(activity: Activity?, extra: Map<String, Any>?): Boolean =
                AppInitializer.checkLoginAndRedirect(activity, extra)
    }

    /**
     * Opens what a card or banner points at, by its type: "1" a user space (targetKey = uid),
     * "2" a game tab (targetKey = game id), "3" a web page (targetKey = URL), "4" a post; any other
     * type with a web address opens it as a page.
     */
    @JvmStatic
    fun handleBeanClick(context: Context?, bean: CommonBean?, extra: Map<String, Any>?) {
        context ?: return
        bean ?: return
        val key = bean.targetKey
        when (bean.type) {
            "1" -> Navigator.openUserspace(context, key, extra, bean.meta?.gamemateId)
            "2" -> Navigator.openGameTab(context, key, bean.name)
            "3" -> Navigator.openH5(context, key, bean.name)
            "4" -> Navigator.openDynamicDetail(context, false, key, null)
            else -> if (key != null && (key.startsWith("http://") || key.startsWith("https://"))) {
                Navigator.openH5(context, key, bean.name)
            }
        }
    }

    /**
     * The address a web view loads: the app's own pages get the signed-in token; others stay as
     * they are.
     */
    @JvmStatic
    fun packUrl(url: String?): String? {
        if (url.isNullOrEmpty()) {
            return url
        }
        val token = LoginManager.currentUser?.token
        // Three cases leave the address unchanged: no signed-in token, an address outside
        // getWebBase(), or an address that already carries "token=". Otherwise an address with no
        // query gets "?token=" plus the token, and one that already has "?" gets "&token=" plus
        // the token.
        if (token.isNullOrEmpty() || !url.startsWith(AppConfig.getWebBase()) || url.contains("token=")) {
            return url
        }
        val separator = if (url.contains("?")) "&" else "?"
        // URL-encoding keeps characters such as "&" or "=" in the token from splitting the query.
        return url + separator + "token=" + java.net.URLEncoder.encode(token, "UTF-8")
    }

    /** The web views' cache folder (counted and cleared with the other caches). */
    @JvmStatic
    fun initWebViewCache(context: Context?) {
        context ?: return
        if (isExternalStorageAvailable()) {
            File(StoragePaths.webViewCachePath).mkdirs()
        }
    }

    /** Age in whole years at today's date. */
    @JvmStatic
    fun getAge(birthday: Date): Int {
        val now = Calendar.getInstance()
        val birth = Calendar.getInstance().apply { time = birthday }
        // Counts calendar years, then takes one off when today's day of the year is still before
        // the birthday's. For example, a birth year 30 years back whose birthday falls later in
        // the year than today gives 29. A birthday in the future gives a negative count, which is
        // clamped to 0.
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--
        }
        return if (age < 0) 0 else age
    }

    /** The size of the app's caches (app cache folder, web view and image caches), e.g. "1.5M". */
    @JvmStatic
    fun getCacheSize(): String {
        // Sizes are summed as doubles. For example, 1572864 bytes falls in the megabyte branch and
        // prints as 1.5M, while anything under 1024 bytes prints as 0K.
        val bytes = cacheDirs().sumByDouble { sizeOf(it).toDouble() }
        return when {
            bytes < 1024 -> "0K"
            bytes < 1024 * 1024 -> String.format("%.1fK", bytes / 1024)
            bytes < 1024.0 * 1024 * 1024 -> String.format("%.1fM", bytes / 1024 / 1024)
            else -> String.format("%.1fG", bytes / 1024 / 1024 / 1024)
        }
    }

    @JvmStatic
    fun clearCache() {
        // Only the folders' contents are deleted, and the folders themselves remain. A missing or
        // unreadable folder gives a null listing and is skipped.
        cacheDirs().forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(): List<File> {
        val app = Router.application()
        // listOfNotNull drops externalCacheDir when it is null. The two StoragePaths folders are
        // always listed, even if they were never created, and sizeOf counts a missing one as 0.
        return listOfNotNull(app.cacheDir, app.externalCacheDir,
                File(StoragePaths.webViewCachePath), File(StoragePaths.imagePath))
    }

    private fun sizeOf(file: File): Long {
        if (!file.exists()) return 0
        if (file.isFile) return file.length()
        // Recurses through subfolders; a listing that fails counts as 0 for that folder.
        return file.listFiles()?.sumByDouble { sizeOf(it).toDouble() }?.toLong() ?: 0
    }
}
