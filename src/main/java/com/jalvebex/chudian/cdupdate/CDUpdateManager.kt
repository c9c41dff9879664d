/*
 * Checks a server for a newer build of the running app, parses the XML reply into a VersionInfo,
 * and then reports the result, fetches the APK in the background, opens a store app or launches
 * the package installer. One shared instance is created by getOrCreate and given an UpdateCallback
 * through setUpdateListener. checkUpdate then reads the local package info and sends the request,
 * and a successful reply passes through parseResponse and dealWithResponse. The fields
 * responseCode, updateResponse, apkFile, idle and downloadStarted carry state from the check to
 * the background download and to a later update or installCachedApk call. The time of the last
 * acted-on check is kept in shared preferences, so replies that are neither forced nor urgent are
 * acted on at most once a day.
 */
package com.jalvebex.chudian.cdupdate

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.text.TextUtils
import com.jalvebex.chudian.cdupdate.bean.VersionInfo
import com.jalvebex.chudian.cdupdate.update.UpdateCallback
import tv.miroro.basis.http.HttpClient
import tv.miroro.basis.http.download.DownloadListener
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.http.request.RequestTag
import tv.miroro.basis.router.Router
import com.jalvebex.chudian.common.service.Callback
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.Logger
import java.io.File
import java.io.IOException
import java.io.StringReader
import kotlin.math.absoluteValue
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * 升级模块管理类
 */
class CDUpdateManager {
    private val TAG = "CSUpdateManager"
    /**
     * Starts true. The first downloadFile call made while it is true sets it to that call's delay
     * argument. A background download (delay true) therefore leaves it true, and a user-started
     * download (delay false) clears it, and nothing sets it back. While it is true, download
     * progress is not reported and the finished APK is not installed.
     */
    private var idle = true
    /**
     * Set just before a download is requested and cleared in its success or error callback, so a
     * second downloadFile call made in the meantime starts nothing.
     */
    private var downloadStarted: Boolean = false
    /**
     * Final APK location, apkDir + package name + "_" + versionCode + ".apk". It is set in
     * dealWithResponse or update, and the download's onSuccess renames the temporary file onto it.
     */
    private var apkFile: File? = null
    private lateinit var apkDir: String
    /**
     * Holds the rc attribute of the last parsed reply, where "0" means an update exists.
     * checkUpdate clears it before each request.
     */
    private var responseCode: String? = null

    /**
     * Installed versionCode as a string. readApkInfo fills it, and initApkDir compares cached APK
     * versions against it.
     */
    private var localVersion: String? = null
    private var packageName: String? = null
    private var updateListener: UpdateCallback? = null
    /**
     * Only created by parseResponse when rc is "0", so it stays null for any other reply.
     */
    private var updateResponse: VersionInfo? = null
    private var context: Context? = null
    /**
     * Fired through invokeCallback when checkUpdate returns early, before a successful reply is
     * parsed, and on every request error.
     */
    private var callback: FailureCallback? = null

    private val PREFS_NAME: String = "com_jalvebex_chudian_prefs"
    private val LAST_CHECK_KEY = "pre_key_last_check_update_time"
    /**
     * 1000 * 3600 * 24 = 86,400,000 ms, one day, which still fits in an Int.
     */
    private val CHECK_INTERVAL = 1000 * 3600 * 24

    interface FailureCallback {
        fun onFailure()
    }

    /**
     * Element and attribute names that parseResponse matches in the server's XML.
     */
    object ResponseKeys {
        val responseTag = "response"
        val rc = "rc"
        val apkVersion = "apk_version"
        val apkVersionCode = "apk_versionCode"
        val uri = "uri"
        val updateDesc = "apk_updateDesc"
        val notify = "notify"
        val level = "level"
        val notifyId = "notifyid"
        val message = "message"
        val market = "market"
        val nameTag = "name"
        val description = "description"
        val url = "url"
        val thumbnail = "thumbnail"
    }

    /**
     * Codes passed as the first argument of UpdateCallback.onUpdateFound.
     */
    object ResultType {
        val update = 0
        val noUpdate = 1
        val updateError = 2
        val retry = 3
    }

    constructor() {
        // The cached-APK cleanup runs once, when the instance is built.
        initApkDir()
    }

    companion object {
        /**
         * Shared instance that getOrCreate fills and release clears.
         */
        var instance: CDUpdateManager? = null
        var baseUrl: String? = null


        fun peekInstance(): CDUpdateManager? {
            return instance
        }

        fun configureBaseUrl(baseUrl: String?) {
            CDUpdateManager.baseUrl = baseUrl
        }

        /**
         * Uses double-checked locking. The context is stored only when the instance is first
         * built, so later calls with a different context keep the first one.
         */
        fun getOrCreate(activity: Context): CDUpdateManager {
            Logger.debug("CDUpdateManage", "instance()")
            if (instance == null) {
                synchronized(CDUpdateManager::class.java) {
                    if (instance == null) {
                        instance = CDUpdateManager()
                        instance?.context = activity
                    }
                }
            } else {
                Logger.info("CDUpdateManage", "updateManager!=null")
            }

            return instance as CDUpdateManager
        }

        /**
         * Tells a pending listener onError before detaching it, then drops the instance. The next
         * getOrCreate builds a fresh one and runs initApkDir again.
         */
        fun release() {
            Logger.error("CDUpdateManage", "release")
            if (instance != null) {
                instance?.context = null
                instance?.setCallback(null)
                if (instance?.updateListener != null)
                    instance?.updateListener?.onError()
                instance?.setUpdateListener(null)
                instance = null
            } else {
                Logger.error("CDUpdateManager", "updateManager==null")
            }
        }
    }

    fun getUpdateListener(): UpdateCallback? {
        return updateListener
    }

    /**
     * Requires both a listener and a context. Without a listener only the FailureCallback fires.
     * Without a context the listener also gets updateError. If readApkInfo leaves packageName or
     * localVersion null, no request is sent and no callback fires.
     */
    fun checkUpdate(forceUpdate: Boolean, apkSource: String?, listener: Callback<VersionInfo>) {
        Logger.debug("CSUpdateManager", "checkUpdate")
        if (null == updateListener) {
            invokeCallback()
            Logger.error("CSUpdateManager", "update failed :listener is null")
            return
        }
        if (null == context) {
            invokeCallback()
            Logger.error("CSUpdateManager", "update failed :activity is null")
            updateListener?.onUpdateFound(ResultType.updateError, null)
            Logger.debug("CSUpdateManager", "listener.onResult(ResultType.UPDATE_ERROR, null);")
            return
        }

        // Refreshes packageName and localVersion from the package manager before every check.
        readApkInfo()
        responseCode = null
        // Drops the previous result so that a reply without rc "0" leaves updateResponse null.
        if (updateResponse != null) {
            updateResponse?.reset()
            updateResponse = null
        }

        if (packageName != null && localVersion != null) {
            requestNetVersion(packageName, localVersion, apkSource, forceUpdate, listener)
        }
    }

    /**
     * Returns without any callback when the Router has no HttpClient.
     */
    private fun requestNetVersion(appName: String?, ver: String?, apkSource: String?, forceUpdate: Boolean, listener: Callback<VersionInfo>?) {
        Logger.debug("CSUpdateManager", "getNetVersion")
        val httpClient = Router.getInstance().get(HttpClient::class.java) ?: return
        val params = hashMapOf<String, Any>().apply {
            put("method", "common.getUpdateVersionInfo")
            put("app_name", appName ?: "")
            put("app_version", ver ?: "")
            put("appkey", "YOUR_APP_KEY")
            put("sdkVersion", Build.VERSION.SDK_INT)
            put("apkSource", apkSource ?: "")
            put("forceupdate", if (forceUpdate) "1" else "0")
        }

        // The request goes to the baseUrl set through configureBaseUrl.
        httpClient.enqueue(baseUrl, "osmcommon?", params, RequestTag.normal(), object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(respString: String?, json: JSONObject?) {
                // An empty body is reported to the Callback as error -1.
                if (TextUtils.isEmpty(respString)) {
                    onError(-1, "", null)
                    return
                }

                Logger.info("CSUpdateManager", "getNetVersion response=" + respString)
                invokeCallback()
                // parseResponse fills responseCode and updateResponse as side effects, so its
                // return value is not needed here.
                parseResponse(respString!!)
                // updateResponse is non-null only when rc was "0". Every other reply reaches the
                // -1 error branch, and the listener hears nothing from dealWithResponse.
                if (updateResponse != null) {
                    listener?.onSuccess(updateResponse)
                    // A level attribute of "0" marks the update as urgent, which bypasses the
                    // daily limit.
                    val urgent = !AppContext.isEmpty(updateResponse?.level) && AppContext.parseInt(updateResponse?.level) == 0
                    val now = System.currentTimeMillis()

                    // Example: the last check was saved at T and a non-forced reply with level "1"
                    // arrives at T + 10 h. 10 h is under 24 h, so dealWithResponse is skipped and
                    // only the Callback sees the result. absoluteValue makes a clock set backwards
                    // count as elapsed time too.
                    if (forceUpdate || urgent || now.minus(getLastCheckTime()).absoluteValue >= CHECK_INTERVAL) {
                        // The time is saved only when the reply carries a download URL, so replies
                        // without one do not start the one-day wait.
                        if (!AppContext.isEmpty(updateResponse?.downloadUrl)) saveLastCheckTime(now)
                        dealWithResponse()
                    }
                } else {
                    onError(-1, "", null)
                }
            }


            override fun onFailure(code: Int, message: String?, extra: String?) {
                onError(code, message, null)
            }

            // Shared by the empty-body, no-result and transport-failure paths.
            fun onError(code: Int, message: String?, e: Throwable?) {
                invokeCallback()
                listener?.onFailure(code, message, e)
            }

        })
    }

    /**
     * Turns the parsed state into one onUpdateFound call. rc "0" with a URL gives update, rc "0"
     * without a URL gives noUpdate, and any other code gives updateError.
     */
    private fun dealWithResponse() {
        Logger.debug("CSUpdateManager", "dealWithResponse")
        if (updateListener == null) {
            Logger.debug("CSUpdateManager", "listener==null")
        } else if (responseCode != null && "0".equals(responseCode, ignoreCase = true)) { //"0"表示有升级
            if (updateResponse != null && !AppContext.isEmpty(updateResponse?.downloadUrl)) {
                Logger.debug("CSUpdateManager", "listener.onResult(ResultType.UPDATE, updateResponse);")
                // Uses the same name pattern that initApkDir parses, so older versions can be
                // pruned at the next start.
                apkFile = File(apkDir + context?.packageName + "_" + updateResponse?.versionCode + ".apk")
                if (apkFile!!.exists()) {
                    // An APK already on disk for this versionCode marks the update as forced.
                    updateResponse?.setForceUpdate(true)
                } else {
                    // Without a cached APK, a background download starts only on Wi-Fi. delay true
                    // keeps it silent and stops it from installing.
                    if (IntentUtils.isWifi(context)) {
                        downloadFile(updateResponse?.downloadUrl, true)
                    }
                }

                updateListener?.onUpdateFound(ResultType.update, updateResponse)
                return
            }
            //无升级

            updateListener?.onUpdateFound(ResultType.noUpdate, null)
            Logger.debug("CSUpdateManager", "listener.onResult(ResultType.NO_UPDATE, null);")
        } else {
            updateListener?.onUpdateFound(ResultType.updateError, null)
            Logger.debug("CSUpdateManager", "listener.onResult(ResultType.UPDATE_ERROR, null);")
        }
    }

    fun setCallback(callback: FailureCallback?) {
        this.callback = callback
    }

    /**
     * Writes to the shared instance, not to this object, and does nothing when no instance exists.
     */
    fun setUpdateListener(listener: UpdateCallback?) {
        instance?.updateListener = listener
    }

    /**
     * 初始化apk的目录
     */
    private fun initApkDir() {
        // Files here are named package + "_" + versionCode, with ".tmp" while downloading and
        // ".apk" once finished.
        apkDir = UpdateConfig.getExternalStoragePath() + "/jalvebex/chudian/apk/"

        //删除文件夹中的垃圾文件
        val dir = File(apkDir)
        if (!dir.exists())
            dir.mkdirs()
        val files = dir.listFiles()
        if (files != null && files.size > 0) {
            for (zipFile in files) {
                // Leftover .tmp files come from downloads that never finished, so they are always
                // removed.
                if (zipFile.name.endsWith(".tmp")) {
                    zipFile.delete()
                } else if (zipFile.name.endsWith(".apk")) {
                    // Takes the text between the first "_" and ".apk" as the versionCode.
                    val index_dot = zipFile.name.indexOf(".apk")
                    val index_line = zipFile.name.indexOf("_")
                    // Skips names with no underscore, no ".apk", or nothing between the two.
                    if (index_dot == -1 || index_line == -1 || index_line + 1 >= index_dot)
                        continue
                    val fileVersion = zipFile.name.substring(index_line + 1, index_dot)
                    // Example: with localVersion "42", "pkg_41.apk" and "pkg_42.apk" are deleted
                    // and "pkg_43.apk" is kept.
                    if (AppContext.parseInt(fileVersion) <= AppContext.parseInt(localVersion))
                        zipFile.delete()
                }
            }
        }
    }

    //下载文件
    private fun downloadFile(downloadUri: String?, delay: Boolean) {
        // A null or empty URL starts nothing and leaves the idle and download flags unchanged.
        if (downloadUri.isNullOrEmpty()) return

        Logger.debug("CSUpdateManager", "downloadFile : $downloadUri")
        // Reports onFinish(delay) once, on the call that first changes or confirms idle. After a
        // user-started call clears idle, this block never runs again.
        if (idle) {
            idle = delay
            if (updateListener != null)
                updateListener?.onFinish(delay)
        }

        // A download already in progress is reused. A user call made during a background download
        // only clears idle, so that download's progress and install become visible.
        if (downloadStarted) {
            return
        }
        downloadStarted = true
        try {
            updateResponse ?: return
            // Downloads into a .tmp sibling of apkFile, so a partial file never looks like a
            // finished APK.
            val tmpFile = File(apkDir + context?.packageName + "_" + updateResponse?.versionCode + ".tmp")
            Router.getInstance().get(HttpClient::class.java)?.download(downloadUri, tmpFile, object : DownloadListener {
                override fun onStart() {
                }

                override fun onProgress(progress: Int) {
                    // Progress is hidden while idle (background download) or after the context has
                    // been released.
                    if (context == null || idle) return
                    updateListener?.onFinish(idle)
                    updateListener?.onProgress(progress)
                }

                override fun onSuccess(file: File) {
                    downloadStarted = false
                    // Moves the finished .tmp onto apkFile. The rename result is not checked
                    // before install.
                    renameFile(tmpFile, apkFile)
                    if (null == context && !idle) {
                        updateListener?.onStart()
                        Logger.error("CSUpdateManager", "download failed: Activity is null or Activity is finished")
                        return
                    }

                    // Only a user-started download installs itself. A background one stays on disk
                    // for update or installCachedApk.
                    if (!idle)
                        install(apkFile)
                }

                override fun onError(code: Int, message: String?, e: Throwable?) {
                    downloadStarted = false

                    // When the download is visible, an error is reported as onFinish followed by
                    // progress 100.
                    if (null == context || idle) return
                    updateListener?.onFinish(idle)
                    updateListener?.onProgress(100)
                }

            })

        } catch (e: Exception) {
            return
        }

    }

    /**
     * Returns false when either file is null. Otherwise it returns File.renameTo's result.
     */
    private fun renameFile(oldFile: File?, newFile: File?): Boolean {
        if (null != oldFile && null != newFile) {
            return oldFile.renameTo(newFile)
        }
        return false
    }

    //获取apk的信息
    private fun readApkInfo() {
        Logger.debug("CSUpdateManager", "getApkInfo")
        val pm = if (context != null) context?.packageManager else null

        try {
            val info = if (null != pm) pm.getPackageInfo(context?.packageName, 0) else null
            packageName = if (null != info) info.packageName else null
            // Stores the integer versionCode as text, because the request and the cleanup both use
            // it as a string.
            localVersion = (if (null != info) info.versionCode else null).toString() + ""
            Logger.debug("CSUpdateManager", "packageName" + packageName + "localVersion:" + localVersion)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error("CSUpdateManager", "NameNotFoundException$e")
        }


    }

    private fun invokeCallback() {
        if (callback == null)
            return
        callback?.onFailure()
    }

    /**
     * Returns false if the file or context is missing. Once the install intent is reached it
     * returns true, even if startActivity throws.
     */
    private fun install(f: File?): Boolean {
        if (null == f || !f.exists()) {
            return false
        }

        Logger.debug(TAG, "install....file path:" + f.path)

        if (context == null) {
            return false
        }

        val filePath = f.path
        // Runs chmod 666 so the installer process can read the file from this app's directory.
        chmodFile("666", filePath)

        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(context!!, IntentUtils.getPackageName(context) + ".chudian.Provider", f)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            } else {
                val uri = Uri.fromFile(f)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            }
            context?.startActivity(intent)
        } catch (e: Exception) {
            Logger.error(TAG, "file size=" + f.length())
        }

        Logger.debug("CSUpdateManager", "install  over")
        return true
    }

    /**
     * True only while a user-visible download (idle cleared) is running.
     */
    fun isDownloadReady(): Boolean {
        return !idle && downloadStarted
    }

    /**
     * 开始下载apk
     */
    fun update(market: VersionInfo.Market?) {
        Logger.debug(TAG, "update")

        // Read-only external storage also counts as mounted here.
        if (!isSdcardMounted()) {
            Logger.error(TAG, "sdcard not available return")
            return
        }

        if (null == updateResponse || null == market) {
            Logger.error(TAG, "mUpdateResponse==null")
            return
        }

        // Rebuilds the path when no check has set it in this instance, for example after release
        // and getOrCreate.
        if (apkFile == null) {
            apkFile = File(apkDir + context?.packageName + "_" + updateResponse?.versionCode + ".apk")
        }
        if (apkFile != null && apkFile!!.exists()) {
            install(apkFile)
            return
        }

        var selectedMarket = market.name
        if (selectedMarket == UpdateConfig.getPackageName()) {
            Logger.info("CSUpdateManager", "Try to download update APK from examplevendor")
            val downloadUri = updateResponse?.downloadUrl
            if (downloadUri.isNullOrEmpty()) {
                Logger.error("CSUpdateManager", "downloadUri==null")
            } else {
                downloadFile(updateResponse?.downloadUrl, false)
            }
        } else {
            val value = isPackageInstalled(context, selectedMarket)
            if (value) {
                Logger.info("CSUpdateManager", selectedMarket!! + " is installed")
            } else {
                Logger.error("CSUpdateManager", selectedMarket!! + " is not installed")
                // Clearing the name sends control to the direct-download branch below.
                selectedMarket = null
            }
            if (selectedMarket != null) {
                openInMarket(selectedMarket)
            } else {
                Logger.info("CSUpdateManager", "start download+$selectedMarket")
                val downloadUri = updateResponse?.downloadUrl
                if (downloadUri.isNullOrEmpty()) {
                    Logger.error("CSUpdateManager", "downloadUri==null")
                } else {
                    downloadFile(updateResponse?.downloadUrl, false)
                }
            }
        }
    }

    /**
     * Returns false for a null name, a NameNotFoundException, or a null context, since the lookup
     * then yields null.
     */
    private fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        var found = true
        if (null != packageName) {
            val info: PackageInfo? = try {
                context?.packageManager?.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                found = false
                return found
            }
            if (null == info) {
                found = false
            }
        } else {
            found = false
        }

        return found
    }

    private fun openInMarket(packageName: String?): Boolean {
        if (null == packageName) {
            return false
        }

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=" + context?.packageName)
        intent.`package` = packageName
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val pm = context?.packageManager
        val list = pm?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        /* 判断packageName包是否响应Intent.ACTION_VIEW */
        if ((list?.size ?: 0) > 0) {
            Logger.debug("CSUpdateManager", "$packageName support Intent.ACTION_VIEW, try to startActivity")
            context?.startActivity(intent)
        } else {
            Logger.error("CSUpdateManager", "$packageName not support Intent.ACTION_VIEW!")
            return false
        }

        return true
    }

    /**
     * 解析服务器返回的升级XML, 结果保存在updateResponse中; 空字符串返回null
     */
    fun parseResponse(response: String): VersionInfo? {
        Logger.debug(TAG, "parse()")
        if (AppContext.isEmpty(response)) {
            return null
        }

        try {
            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()
            parser.setInput(StringReader(response))
            var event = parser.eventType
            var market: VersionInfo.Market? = null
            while (event != XmlPullParser.END_DOCUMENT) {
                // name is null for events other than start and end tags.
                val name = parser.name
                when (event) {
                    XmlPullParser.START_DOCUMENT -> {
                    }

                    XmlPullParser.START_TAG -> {
                        if (name == ResponseKeys.responseTag) {
                            // A missing rc attribute becomes the string "null", which is not "0",
                            // so it counts as an error.
                            responseCode = parser.getAttributeValue(null, ResponseKeys.rc).toString()
                            if ("0".equals(responseCode, ignoreCase = true)) { //"0"表示有升级
                                updateResponse?.reset()
                                updateResponse = VersionInfo()
                            }
                        } else if (name == ResponseKeys.uri) {
                            val downloadURL = parser.nextText()
                            if (downloadURL != null && null != updateResponse) {
                                updateResponse?.downloadUrl = downloadURL
                                Logger.debug("CSUpdateManager", "Network downloadURL=$downloadURL")
                            }
                        } else if (name == ResponseKeys.apkVersion) {
                            val version = parser.nextText()
                            if (version != null && null != updateResponse) {
                                updateResponse?.version = version
                            }
                        } else if (name == ResponseKeys.apkVersionCode) {
                            val versionCode = parser.nextText()
                            if (versionCode != null && null != updateResponse) {
                                updateResponse?.versionCode = versionCode
                            }
                        } else if (name == ResponseKeys.updateDesc) {
                            val updateDesc = parser.nextText()
                            if (updateDesc != null && null != updateResponse) {
                                updateResponse?.changeLog = updateDesc
                            }
                        } else if (name == ResponseKeys.notify) {
                            // notify is read from its attributes, not its text, so nextText is not
                            // called here.
                            val notifyId = parser.getAttributeValue(null, ResponseKeys.notifyId)
                            if (notifyId != null && null != updateResponse) {
                                updateResponse?.notifyId = notifyId
                            }
                            val level = parser.getAttributeValue(null, ResponseKeys.level)
                            if (level != null && null != updateResponse) {
                                updateResponse?.level = level
                            }
                        } else if (name == ResponseKeys.message) {
                            val message = parser.nextText()
                            if (message != null && null != updateResponse) {
                                updateResponse?.message = message
                            }
                        } else if (name == ResponseKeys.market) {
                            if (updateResponse != null) {
                                // Market is an inner class of VersionInfo, so each one is created
                                // from the current updateResponse.
                                market = updateResponse?.Market()
                                market?.name = parser.getAttributeValue(null, ResponseKeys.nameTag).toString()
                            }
                        } else if (name == ResponseKeys.description) {
                            // Before any market element, market is null and these values are
                            // dropped.
                            market?.description = parser.nextText()
                        } else if (name == ResponseKeys.url) {
                            market?.url = parser.nextText()
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        // The install check runs when the market closes, so a store app that is
                        // not installed never appears in the result.
                        if (name == ResponseKeys.market && updateResponse != null &&
                                market != null && isPackageInstalled(context, market?.name))
                            updateResponse?.addMarket(market)
                    }

                    XmlPullParser.TEXT -> {
                    }
                    else -> {
                    }
                }

                event = parser.next()

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return updateResponse
    }

    /**
     * Starts chmod as a separate process and does not wait for it or check its exit code.
     */
    private fun chmodFile(mode: String, path: String) {
        try {
            val command = arrayOf("chmod", mode, path)
            val runtime = Runtime.getRuntime()
            runtime.exec(command)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun isSdcardMounted(): Boolean {
        val status = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == status || Environment.MEDIA_MOUNTED_READ_ONLY == status
    }

    fun saveLastCheckTime(time: Long) {
        // Uses the application context from Router, so it works after release has cleared the
        // instance's context.
        val prefs = Router.application().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong(LAST_CHECK_KEY, time)
        editor.apply()
    }

    fun getLastCheckTime(): Long {
        val prefs = Router.application().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to 0, so the first check on a device always exceeds the one-day interval.
        return prefs.getLong(LAST_CHECK_KEY, 0)
    }

    /**
     * Installs the APK left by an earlier background download. It does nothing if apkFile is unset
     * or missing.
     */
    fun installCachedApk() {
        install(apkFile)
    }
}
