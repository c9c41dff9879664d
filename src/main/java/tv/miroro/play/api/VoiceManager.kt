/*
 * Downloads voice clips to a local path that ImUtils derives from the url, and plays them through
 * one shared KasPlayer. download plays an existing local copy at once; otherwise it starts one
 * FileDownloader task per url and records it in downloadTasks. When that task completes, it
 * renames its temporary file and calls play. play always releases the previous player before
 * building a new one. Caller callbacks are wrapped in WeakCallback, and player events reach them
 * via TaskExecutor.post.
 */
package tv.miroro.play.api

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloader
import tv.miroro.ares.player.KasPlayer
import tv.miroro.ares.player.PlayerCallback
import tv.miroro.im.core.util.ImUtils
import tv.miroro.internal.core.executor.TaskExecutor
import tv.miroro.zues.utils.Logger
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import java.io.File
import java.lang.ref.WeakReference

/**
 * 类说明：语音管理
 */
class VoiceManager private constructor() {

    /**
     * Replaced on every play() and set to null by release(); the player callbacks read this field,
     * so they see whichever player is current.
     */
    private var player: KasPlayer? = null

    /**
     * Keyed by url. An entry lives from the start of a download until its success or error
     * callback, or cancelDownload, removes it.
     */
    private val downloadTasks = HashMap<String, BaseDownloadTask>()

    interface Callback {
        fun onStartDownload(hadDownload: Boolean)

        fun onPlayStart()

        fun onPlayStop()

        fun onError(msg: String)
    }

    /**
     * Holds the caller's callback only weakly, so a pending download or playback does not keep it
     * reachable; once it is collected, or if null was passed, every call does nothing.
     */
    class WeakCallback(callback: VoiceManager.Callback?) : VoiceManager.Callback {

        private var callbackRef: WeakReference<VoiceManager.Callback>? = null

        init {
            if (callback != null) {
                callbackRef = WeakReference(callback)
            }
        }

        override fun onPlayStop() {
            callbackRef?.get()?.onPlayStop()
        }

        override fun onStartDownload(hadDownload: Boolean) {
            callbackRef?.get()?.onStartDownload(hadDownload)
        }

        /**
         * An error also reports onPlayStop, so a listener sees playback end after every error,
         * including the empty-url and download failures raised by download().
         */
        override fun onError(msg: String) {
            callbackRef?.get()?.onError(msg)
            callbackRef?.get()?.onPlayStop()
        }

        override fun onPlayStart() {
            callbackRef?.get()?.onPlayStart()
        }

    }

    companion object {
        @JvmStatic
        val instance = InstanceHolder.getInstance()
    }

    private object InstanceHolder {
        private val instance = VoiceManager()
        fun getInstance(): VoiceManager {
            return instance
        }
    }

    /**
     * Removing the entry means a later download() for the same url starts a fresh task instead of
     * being ignored.
     */
    fun cancelDownload(url: String?) {
        if (!url.isNullOrEmpty()) {
            downloadTasks.remove(url)?.pause()
        }
    }

    fun download(context: Context, url: String, callback: VoiceManager.Callback?) {
        val weakCallback = VoiceManager.WeakCallback(callback)
        if (TextUtils.isEmpty(url)) {
            weakCallback.onError("url empty")
            return
        }
        val localPath = ImUtils.getVoiceFilePath(context, url)
        if (File(localPath).exists()) {
            weakCallback.onStartDownload(true)
            play(Uri.parse(localPath), weakCallback)
        } else {

            // A second request for a url already downloading returns without any callback, so only
            // the first caller's callback hears about that download.
            if (downloadTasks.containsKey(url)) {
                Logger.debug("VoiceManager", "download task is exist")
                return
            }
            weakCallback.onStartDownload(false)
            // Writing to a ".temp" sibling keeps a partial file from passing the exists() check
            // above; the task retries up to 3 times and skips progress callbacks.
            val task = FileDownloader.getImpl().create(url).setPath(localPath + ".temp").setAutoRetryTimes(3).setCallbackProgressIgnored()
            task.setListener(object : FileDownloadLargeFileListener() {
                override fun pending(baseDownloadTask: BaseDownloadTask, soFar: Long, total: Long) {
                }

                override fun progress(baseDownloadTask: BaseDownloadTask, soFar: Long, total: Long) {
                }

                override fun paused(baseDownloadTask: BaseDownloadTask, soFar: Long, total: Long) {
                }

                // The entry is removed first so the url can be requested again; the temp file is
                // renamed to the final path before playing, and if it is missing the callback
                // hears nothing.
                override fun completed(baseDownloadTask: BaseDownloadTask) {
                    downloadTasks.remove(url)
                    val file = File(baseDownloadTask.targetFilePath)
                    if (file.exists()) {
                        file.renameTo(File(localPath))
                        play(Uri.parse(localPath), weakCallback)
                        Logger.debug("VoiceManager", "download success:$url")
                    }
                }

                override fun error(baseDownloadTask: BaseDownloadTask, throwable: Throwable) {
                    downloadTasks.remove(url)
                    weakCallback.onError(throwable.message ?: "")
                    Logger.error("VoiceManager", "download fail:$url", throwable)
                }

                override fun warn(baseDownloadTask: BaseDownloadTask) {
                }
            })
            task.start()
            downloadTasks.put(url, task)
        }
    }

    /**
     * The data source is set and openPlayer called here, but playback only begins once
     * onPreparedPlayback fires.
     */
    fun play(uri: Uri, callback: VoiceManager.Callback?) {
        release()
        player = KasPlayer()
        if (player != null) {
            player!!.setPlayerCallback(object : PlayerCallback {
                override fun onPlayerStart() {
                    // Start, stop, completion and error events reach the callback through
                    // TaskExecutor.post rather than directly from the player.
                    TaskExecutor.getInstance().post(object : Runnable {
                        override fun run() {
                            callback?.onPlayStart()
                        }
                    })
                }

                override fun onPreparedPlayback() {
                    if (player != null && !player!!.isPlaying()) {
                        player!!.play()
                    }
                }

                override fun onCompletePlayback() {
                    TaskExecutor.getInstance().post(object : Runnable {
                        override fun run() {
                            callback?.onPlayStop()
                        }
                    })
                }

                override fun onBufferingStart() {
                }

                override fun onBufferingEnd() {
                }

                override fun onBufferingback(percent: Int) {
                }

                override fun onVideoRenderingStart() {
                }

                override fun onPlayerStop() {
                    TaskExecutor.getInstance().post(object : Runnable {
                        override fun run() {
                            callback?.onPlayStop()
                        }
                    })
                }

                override fun onErrorAppeared(errorCode: Int) {
                    TaskExecutor.getInstance().post(object : Runnable {
                        override fun run() {
                            callback?.onError("media player error")
                        }
                    })
                }

                override fun onSetVideoViewLayout() {
                }

                override fun onPlayerPause() {
                }

            })
        }
        player?.setDataSource(uri)
        player?.openPlayer()
    }

    /**
     * The field is cleared at once, so a following play() builds a new player, while stop, release
     * and native_profileEnd run later on TaskExecutor; native_profileEnd runs even when there was
     * no player.
     */
    fun release() {
        val release = player
        player = null
        TaskExecutor.getInstance().execute(object : Runnable {
            override fun run() {
                release?.stop()
                release?.release()
                IjkMediaPlayer.native_profileEnd()
            }

        })
    }
}
