/*
 * Reacts to update-check results by showing an update dialog, a reusable progress dialog and
 * status-bar download notifications. onUpdateFound sorts a result by its type and, for updates, by
 * the message, level and notifyId fields and the stored preferences. It then posts a message whose
 * handler callback opens showUpdateDialog in either download or already-downloaded mode. The
 * dialog buttons hand control to CDUpdateManager to install or fetch the package. onProgress,
 * onStart and onError share notification id 1 and post only after onFinish has turned
 * notifyEnabled off, while getOrCreate keeps one shared instance that detach and release take
 * apart.
 */
package com.jalvebex.chudian.cdupdate.update

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import android.support.annotation.StringRes
import android.support.v4.app.NotificationCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RemoteViews
import android.widget.TextView
import com.jalvebex.chudian.cdupdate.CDUpdateManager
import com.jalvebex.chudian.cdupdate.R
import com.jalvebex.chudian.cdupdate.UpdateConfig
import com.jalvebex.chudian.cdupdate.bean.VersionInfo
import tv.miroro.basis.router.Router
import tv.miroro.zues.WeakHandler
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.Logger
import tv.miroro.zues.utils.NotificationUtils
import tv.miroro.zues.utils.ToastUtils

/**
 * 升级回调 显示升级对话框，准备下载Notification，正在下载progress；执行安装包安装。
 */
class NotificationUpdate(context: Context) : UpdateCallback {
    /**
     * Nullable so detach can drop it. getOrCreate compares it by equality to decide whether the
     * shared instance can be reused, and dialogs are built from it.
     */
    private var context: Context? = context
    private val TAG = "NotificationUpdate"
    private val versionCodeKey = "Chudian_VersionCode"
    private val notifyIdKey = "notifyid"
    /**
     * Name of the private preferences file that holds both the versionCodeKey and notifyIdKey
     * entries, always opened through the application context.
     */
    private val prefsName = "Chudian_Update"
    /**
     * Matches the bar maximum of 100 used in onProgress, so reaching it cancels the notification
     * instead of drawing a full bar.
     */
    private val PROGRESS_DONE = 100
    /**
     * Read once per instance. The level-based branches of onUpdateFound demand a download URL
     * starting with it, while the plain-dialog branch checks for "http" instead.
     */
    private val urlPrefix: String = UpdateConfig.protocol
    /**
     * What codes for messages posted to handler; only MSG_DIALOG and MSG_INSTALL have branches in
     * the callback built in init.
     */
    private val MSG_DIALOG = 1
    private val MSG_DOWNLOAD = 2
    private val MSG_INSTALL = 3
    /**
     * 是否显示最新提示
     */
    var showLatestTip = false
    /**
     * 为true时不显示状态栏通知
     */
    private var notifyEnabled = true

    /**
     * Created lazily by showProgress and reused afterwards; release and detach drop the reference.
     */
    private var progressDialog: ProgressDialog? = null
    private var notificationManager: NotificationManager? = null

    private var handler: WeakHandler? = null

    companion object {
        /**
         * Shared instance kept by getOrCreate, cleared by release.
         */
        var instance: NotificationUpdate? = null

        /**
         * Reuses the instance only while its context equals the one passed. A different non-null
         * context replaces it, and a null context keeps whatever exists, so the first call needs a
         * non-null context for the closing cast to succeed. After detach, the stored context is
         * null, so the next call with a real context builds a fresh instance.
         */
        fun getOrCreate(context: Context?): NotificationUpdate {
            if (NotificationUpdate.instance != null && context != null) {
                if (NotificationUpdate.instance?.context != context) {
                    NotificationUpdate.instance = null
                }
            }
            if (NotificationUpdate.instance == null && context != null) {
                NotificationUpdate.instance = NotificationUpdate(context)
            }
            return NotificationUpdate.instance as NotificationUpdate
        }
    }

    init {
        // Taken from the application rather than the passed context, so notifications keep working
        // after detach clears context.
        notificationManager = Router.application().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotificationChannel(notificationManager)
        }
        // Turns queued messages into dialogs: MSG_DIALOG opens the download form and MSG_INSTALL
        // the downloaded form. Messages whose obj is not a VersionInfo are ignored.
        handler = WeakHandler(Handler.Callback { msg: Message? ->
            val what = msg?.what
            val obj = msg?.obj
            if (what != null && what == MSG_DIALOG) {
                if (obj is VersionInfo) {
                    showUpdateDialog(obj, false)
                }
            } else if (what != null && what == MSG_INSTALL) {
                if (obj is VersionInfo) {
                    showUpdateDialog(obj, true)
                }
            }
            // Returning false reports the message as unhandled by this callback.
            false
        })
    }

    private object StatusCode {

        /**
         * Level value that selects the already-downloaded path in onUpdateFound.
         */
        val value = 0
    }

    /**
     * Entry point from the update check. For an update, the branch chosen decides which dialog
     * mode is queued. For example, level "0" with a URL starting with urlPrefix queues
     * MSG_INSTALL, while level "2" queues MSG_DIALOG only if versionCode differs from the stored
     * one.
     */
    override fun onUpdateFound(integer: Int?, obj: VersionInfo?) {
        if (integer != null && integer == CDUpdateManager.ResultType.update) {
            if(obj==null){
                Logger.error(TAG,"response==null")
                return
            }
            // These three fields decide between the plain path and the level-based path below.
            val message = obj.message
            val level = obj.level
            val notifyId = obj.notifyId
            // If any of message, level or notifyId is empty, only a plain update dialog
            // can follow. It needs a download URL starting with "http" and a versionCode that differs
            // from the stored one, ignoring case; a missing stored value counts as different.
            if (AppContext.isEmpty(message) || AppContext.isEmpty(level) || AppContext.isEmpty(notifyId)) {
                //前提条件不能为空
                if (obj.downloadUrl != null && (obj.downloadUrl?.startsWith("http") == true || obj.downloadUrl?.startsWith("https") == true)) {
                    val versionCode = obj.versionCode
                    if (versionCode != null && !versionCode.equals(getVersionCodeFromPrefs(), ignoreCase = true)) {
                        // The dialog is not shown inline; it is queued so that the handler
                        // callback opens it.
                        val msg = Message()
                        msg.what = MSG_DIALOG
                        msg.obj = obj
                        handler?.sendMessage(msg)
                    }
                }
                return
            }
            //本地已经下载的notifyId
            AppContext.parseInt(getNotifyIdFromPrefs())
            AppContext.parseInt(notifyId)
            // A level that parses to StatusCode.value (0) takes the already-downloaded path, and
            // the dialog opens with isDownloaded = true.
            if (AppContext.parseInt(level) == StatusCode.value) {
                if (obj.downloadUrl != null && obj.downloadUrl?.startsWith(urlPrefix) == true) {
                    val msg = Message()
                    msg.what = MSG_INSTALL
                    msg.obj = obj
                    handler?.sendMessage(msg)
                }
            } else {
                // Non-zero levels need both a urlPrefix URL and a non-null versionCode before the
                // version comparison runs.
                if (obj.downloadUrl != null && obj.downloadUrl?.startsWith(urlPrefix) == true && obj.versionCode != null) {
                    // 比较版本号
                    if (!obj.versionCode.equals(getVersionCodeFromPrefs(), ignoreCase = true)) {
                        val msg = Message()
                        msg.what = MSG_DIALOG
                        msg.obj = obj
                        handler?.sendMessage(msg)
                    }
                }
            }
            // Stores the notify id under notifyIdKey, overwriting it on every found update,
            // including ones that showed no dialog.
            saveNotifyId(notifyId)

        } else if (integer != null && integer == CDUpdateManager.ResultType.noUpdate) {
            // With no update, feedback appears only when a caller has set showLatestTip.
            if (showLatestTip) {
                ToastUtils.show(R.string.cdc_update_isnew)
            }
        } else if (integer != null && integer == CDUpdateManager.ResultType.retry) {
            val msg = Message()
            msg.what = MSG_DOWNLOAD
            handler?.sendMessage(msg)
        }
    }

    /**
     * 显示更新对话框
     */
    @SuppressLint("InflateParams")
    private fun showUpdateDialog(versionInfo: VersionInfo,
                                 isDownloaded: Boolean) {
        // A new Dialog is built on each call, so two queued messages produce two stacked dialogs.
        val dialog = Dialog(context, R.style.cdc_Hera_Theme_Dialog_Alert)
        val view =
            LayoutInflater.from(context).inflate(R.layout.cdc_new_update_dilog_layout, null)
        if (view != null) {
            // The label shows the version field, not versionCode, which is used only for the
            // comparison in onUpdateFound.
            val versionCode = versionInfo.version
            var updateInfo: String? = versionInfo.changeLog
            // Only the downloaded case appends the message, e.g. "Fixes" becomes "Fixes\n"
            // plus the date.
            if (isDownloaded) {
                if (!AppContext.isEmpty(versionInfo.message)) {
                    updateInfo = if (updateInfo != null) {
                        updateInfo + "\n" + versionInfo.message
                    } else {
                        versionInfo.message
                    }
                }
            }
            val versionText = view.findViewById<View>(R.id.text_versionCode) as? TextView
            versionText?.text = versionCode
            val text = view.findViewById<View>(R.id.text_update_change_log) as? EditText
            // If the EditText is missing or the text is null or empty, both the content header and
            // the text box are hidden.
            if (text != null && !updateInfo.isNullOrEmpty()) {
                text.setText(updateInfo)
            } else {
                view.findViewById<View>(R.id.text_update_content).visibility = View.GONE
                text?.visibility = View.GONE
            }
            if (versionInfo.isForceUpdate()) {
            }
            // btn_left starts the update action and btn_right closes the dialog.
            val button = view.findViewById<View>(R.id.btn_left) as? Button
            val button1 = view.findViewById<View>(R.id.btn_right) as? Button
            // Closing in downloaded mode also finishes a hosting Activity, so the screen cannot be
            // used without updating; a non-Activity context just loses the dialog.
            button1?.setOnClickListener {
                dialog.dismiss()
                val ctx: Context? = context
                if (isDownloaded && ctx is Activity) {
                    ctx.finish()
                }
            }
            // Does nothing when CDUpdateManager has no live instance. A forced update installs the
            // cached package. Otherwise a Market built from the package name and a string resource
            // is handed to update.
            button?.setOnClickListener {
                if (CDUpdateManager.peekInstance() != null) {
                    if (versionInfo.isForceUpdate() ) {
                        CDUpdateManager.peekInstance()?.installCachedApk()//直接安装
                    } else {
                        val market = versionInfo.Market()
                        market.name = UpdateConfig.getPackageName()
                        market.url = Router.application().getString(R.string.cdc_download_fromkas)
                        CDUpdateManager.peekInstance()?.update(market)
                    }
                    // In downloaded mode the dialog stays open after the tap, so it remains on
                    // screen while installation proceeds.
                    if (!isDownloaded) {
                        dialog.dismiss()
                    }
                }
            }
            // Forced updates relabel btn_left to the install text, matching the installCachedApk
            // call above.
            if (versionInfo.isForceUpdate() && button != null) {
                //强制升级
                button.text = Router.application().getString(R.string.cdc_undown_install)
            }
            val x = IntentUtils.getScreenSize(Router.application()).x
            // Dialog width is 80% of the screen width, e.g. 1080 px wide gives (1080 *
            // 0.8).toInt() = 864 px.
            val width = (x * 0.8).toInt()
            dialog.setContentView(view, ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
            // Outside touches are ignored, but the back key still cancels and so reaches the
            // listener below.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setOnCancelListener {
                val ctx: Context? = context
                if (isDownloaded && ctx is Activity) {
                    ctx.finish()
                }
            }
            dialog.show()
        }
    }

    /**
     * 进度对话框，用于弹出“加载”、“提交”等进度框
     * @param showLoading 显示加载进度
     */
    fun showProgressById(showLoading: Boolean, @StringRes resId: Int) {
        // The string comes from the application, yet nothing is shown without a context because
        // the dialog itself needs one.
        if (context != null) {
            val resString = Router.application().getString(resId)
            showProgress(showLoading, resString)
        }
    }

    /**
     * 进度对话框，用于弹出“加载”、“提交”等进度框
     * @param showLoading 显示加载进度
     */
    fun showProgress(showLoading: Boolean, msg: String) {
        // showLoading true creates or reuses the one dialog, updates its message and shows it if
        // hidden; false only dismisses it and keeps the object for reuse.
        if (context != null) {
            if (showLoading) {
                if (progressDialog == null) {
                    // Bound to the context present at creation; a later context change does not
                    // rebuild it until release or detach clears it.
                    this.progressDialog = ProgressDialog(context)
                    this.progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    this.progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    this.progressDialog?.setCancelable(true)
                }
                progressDialog?.setMessage(msg)
                if (progressDialog?.isShowing == false) {
                    progressDialog?.show()
                }
            } else if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Acts only once onFinish has turned notifyEnabled off. Each call rebuilds notification id 1,
     * replacing the previous one. For example, i1 = 45 sets the bar to 45 of 100 with the text
     * "45%".
     */
    override fun onProgress(i1: Int) {
        if (!notifyEnabled) {
            if (notificationManager != null) {
                if (i1 == PROGRESS_DONE) {
                    notificationManager?.cancel(1)
                } else {
                    // Posted on channel "2" and marked ongoing, so the user cannot swipe it away
                    // while the download runs.
                    val notification = NotificationCompat.Builder(Router.application(), "2").build()
                    notification.icon = android.R.drawable.stat_sys_download
                    notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
                    val contentView = RemoteViews(
                        UpdateConfig.getPackageName(),
                        R.layout.cdc_status_bar_ongoing_event_progress_bar
                    )
                    contentView.setViewVisibility(R.id.iv_cancel, View.GONE)
                    contentView.setTextViewText(
                        R.id.title,
                        Router.application().getString(R.string.cdc_update_notification_titile)
                    )
                    contentView.setProgressBar(R.id.progress_bar, 100, i1, false)
                    contentView.setTextViewText(R.id.progress_text, i1.toString() + "%")
                    contentView.setImageViewResource(R.id.appIcon, android.R.drawable.stat_sys_download)
                    notification.contentView = contentView
                    // The PendingIntent wraps an empty Intent, so the notification carries a
                    // content intent with no target component.
                    val contentIntent = PendingIntent.getService(Router.application(), 0, Intent(), 0)
                    notification.contentIntent = contentIntent
                    if (notificationManager != null) {
                        notificationManager?.notify(1, notification)
                    }
                }
                Logger.debug(TAG, "download progress:$i1")
            }
        }
    }


    /**
     * Like onProgress, this posts nothing while notifyEnabled is true. It reuses id 1, replacing
     * any progress notification with the failed-download text, and any exception while building is
     * logged rather than thrown.
     */
    override fun onStart() {
        if (!notifyEnabled) {
            if (notificationManager != null) {
                try {//显示下载失败通知
                    val mBuilder = NotificationCompat.Builder(Router.application(), "2")
                    val contentIntent = PendingIntent.getService(Router.application(), 0, Intent(), 0)
                    val context = context
                    // The local shadows the field; context!! throws when detach has cleared it,
                    // and the catch below logs that case.
                    mBuilder.setContentTitle(context!!.getString(R.string.cdc_update_title))
                        .setContentText(
                            Router.application().getString(R.string.cdc_update_failed)
                        )
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentIntent(contentIntent)
                    notificationManager?.notify(1, mBuilder.build())
                    Logger.debug(TAG, "download failed")
                } catch (e: Exception) {
                    Logger.error(TAG, "onFailed e=$e")
                }
            }
        }
    }

    /**
     * notifyEnabled only moves away from true: once false, no shown code sets it back, so later
     * calls with true have no effect.
     */
    override fun onFinish(enabled: Boolean) {
        if (notifyEnabled) {
            notifyEnabled = enabled
        }
    }

    /**
     * Cancels id 1 whichever of onProgress or onStart last posted it, regardless of notifyEnabled.
     */
    override fun onError() {
        if (notificationManager != null) {
            notificationManager?.cancel(1)
        }
    }


    /**
     * 从preferences获取versionCode
     */
    private fun getVersionCodeFromPrefs(): String? {
        Logger.debug(TAG, "getVersionCodeByPreferences")
        val prefs = Router.application().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // The "" default only tests for the key; the second read with a null default makes a
        // missing key come back as null, which onUpdateFound treats as a different version.
        val result = if(prefs != null && prefs.getString(versionCodeKey, "") != null) {
            prefs.getString(versionCodeKey, null)
        }else{
            null
        }
        Logger.debug(TAG, "getVersionCodeByPreferences:+$result")
        return result
    }

    /**
     * 将notifyID保存在SP中
     */
    private fun saveNotifyId(notifyId: String?) {
        // apply writes in the background, so a read right after may or may not see the new id.
        Logger.debug(TAG, "writeNotifyID2SP")
        val prefs = Router.application()
            .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val editor = prefs?.edit()
        editor?.putString(notifyIdKey, notifyId)
        editor?.apply()
    }

    /**
     * 从SP获取NotifyID
     */
    private fun getNotifyIdFromPrefs(): String? {
        Logger.debug(TAG, "getNotifyIDFromSP")
        val prefs = Router.application()
            .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // Returns null when no notify id has been stored yet.
        val result = prefs?.getString(notifyIdKey, null)
        Logger.debug(TAG, "getNotifyIDFromSP: +$result")
        return result
    }

    /**
     * Clears the shared instance, stops queued messages and drops the manager and dialog
     * references without dismissing the dialog. Later notification calls see a null manager and
     * post nothing.
     */
    fun release() {
        NotificationUpdate.instance = null
        if (handler != null) {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
        if (notificationManager != null) {
            notificationManager = null
        }
        progressDialog = null
    }

    /**
     * Dismisses the progress dialog and drops context and pending messages, but keeps the shared
     * instance and handler, so getOrCreate replaces the instance on the next non-null context.
     */
    fun detach(){
        progressDialog?.dismiss()
        progressDialog = null
        context = null
        handler?.removeCallbacksAndMessages(null)
    }
}
