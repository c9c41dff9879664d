/*
 * A compound view that lets the user record a short voice clip, then play it back or delete it. A
 * tap on the record button goes through a runtime permission request and a two-second debounce
 * before VoiceRecorder starts, while a countdown timer shows elapsed time and forces a stop at
 * MAX_LENGTH seconds. Stopping checks the length code and output file the recorder returns,
 * reports the clip through VoiceListener and switches to the play layout through goToPlay.
 * Playback goes through the VoiceManager singleton, either by download when fromEdit is set or by
 * a parsed Uri, with a countdown timer and a wave animator running alongside. Two flags, isHandled
 * for recording and canPlay for playback, are shared by the click handler, the player callbacks,
 * the host-facing toPauseStopRecord and isRecordingOrPlay, and onDetachedFromWindow, which also
 * cancels the timers and animations and releases the recorder.
 */
package tv.miroro.play.ui.apply

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.checker.StandardChecker
import com.yanzhenjie.permission.Permission
import java.io.File
import tv.miroro.basis.rxjava.RxScheduler
import tv.miroro.basis.rxjava.thread.ThreadType
import tv.miroro.im.core.util.VoiceRecorder
import tv.miroro.play.R
import tv.miroro.play.api.OrderTimeFormatter
import tv.miroro.play.api.VoiceManager
import tv.miroro.play.widget.VoicePlayAnimView
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog

/**
 * 录制并播放申请语音的视图
 */
class ApplyOrderVoiceView : RelativeLayout, View.OnClickListener {

    /**
     * Picks the playback route: true sends a play tap to playFromPath, which calls
     * VoiceManager.download, and false sends it to playFromUri. It is set by goToPlay and cleared
     * by the delete confirmation.
     */
    private var fromEdit = false//是否来自编辑
    /**
     * Length in seconds, since both timers multiply it by 1000 to get milliseconds. Zero means
     * there is no clip, and both play methods return early on it.
     */
    private var voiceLength: Int = 0//语音总时长
    /**
     * Empty means no clip. The onPlayStop callbacks check for empty and then skip their UI reset,
     * so a stop that arrives after a delete does not bring the play layout back.
     */
    private var voicePath: String = ""
    private var recorder: VoiceRecorder? = null
    /**
     * Non-null while a recording countdown runs. startRecordTimer returns early when it is set, so
     * every cancel is followed by setting it to null.
     */
    private var recordTimer: CountDownTimer? = null   //录音时长定时器
    private var playTimer: CountDownTimer? = null //播放语音的定时器

    private var playLayout: LinearLayout? = null
    private var recordLayout: LinearLayout? = null
    private var playButton: ImageView? = null
    private var deleteButton: ImageView? = null
    private var recordButton: ImageView? = null
    private var recordTime: TextView? = null
    private var recordContent: TextView? = null
    private var playTime: TextView? = null //播放时间
    private var recordingAnim: AnimationDrawable? = null
    private var recordingLeftAnim: AnimationDrawable? = null
    private var recordingRightAnim: AnimationDrawable? = null
    /**
     * Time of the last accepted record start. clickRecord compares it against the current time to
     * ignore a grant that comes within 2000 ms of the previous one.
     */
    private var lastClickTime: Long = 0

    private var listener: VoiceListener? = null

    /**
     * Cleared on the play tap before VoiceManager calls back, so a second tap during startup goes
     * to stopPlay rather than starting playback twice.
     */
    private var canPlay = true  //是否可以播放 true为可播放
    /**
     * Set to false only in clickRecord's grant action. It goes back to true in stopRecording, in
     * the timer's onFinish, when startRecord fails, and on detach.
     */
    private var isHandled = true  //true为不录音， false为录音中


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors chain to this one, so initView runs exactly once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflated without attaching, so the lookups below go through contentView. The
        // findViewById calls made later on this view work only because addView runs at the end of
        // this method.
        val contentView = LayoutInflater.from(context).inflate(R.layout.play_view_apply_order_voice, this, false)
        playButton = contentView.findViewById(R.id.ivplay)
        deleteButton = contentView.findViewById(R.id.ivPlayDelete)
        recordButton = contentView.findViewById(R.id.ivClickRecord)
        playTime = contentView.findViewById(R.id.tvplayTime)
        recordContent = contentView.findViewById(R.id.tvRecordContent)
        recordTime = contentView.findViewById(R.id.tvRecordTime)
        playLayout = contentView.findViewById(R.id.llPlayVoice)
        recordLayout = contentView.findViewById(R.id.llrecord)

        // Initial state: record layout shown, elapsed time hidden, play layout gone. This is the
        // same state recordStatus(false) restores.
        recordLayout!!.visibility = VISIBLE
        recordTime!!.visibility = INVISIBLE
        recordContent!!.text = context.getString(R.string.play_str_open_record)
        playLayout!!.visibility = GONE

        recordButton!!.setOnClickListener(this)
        deleteButton!!.setOnClickListener(this)
        playButton!!.setOnClickListener(this)
        // The safe cast yields null when the drawable is not an AnimationDrawable. recordStatus
        // then falls back to static images for the button and both sides.
        recordingAnim = ContextCompat.getDrawable(context, R.drawable.play_anim_recording) as? AnimationDrawable
        recordingLeftAnim = ContextCompat.getDrawable(context, R.drawable.play_anim_recording_left) as? AnimationDrawable
        recordingRightAnim = ContextCompat.getDrawable(context, R.drawable.play_anim_recording_right) as? AnimationDrawable
        this.addView(contentView)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClickRecord -> {
                // The record button toggles. When idle it starts a permission request that leads
                // to recording, and while recording it stops and evaluates the clip.
                if (isHandled) {
                    clickRecord()
                } else {
                    stopRecording()
                }
            }
            R.id.ivPlayDelete -> {
                val dialog = SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                dialog.setCancelClickListener(DismissClickListener(dialog))
                        .setConfirmClickListener(object : SweetAlertDialog.SweetAlertClickListener {
                            override fun onClick(sweetAlertDialog: SweetAlertDialog?) {
                                // Playback is stopped before the path is cleared, so VoiceManager
                                // is released while it still refers to the current clip.
                                if (!canPlay) {
                                    stopPlay()
                                }
                                // From here voicePath is empty, so any onPlayStop callback posted
                                // after this point skips its UI reset.
                                voiceLength = 0
                                VoiceManager.instance.cancelDownload(voicePath)
                                voicePath = ""
                                fromEdit = false
                                // Returns the view to the initial record layout before the host is
                                // told that the clip was deleted.
                                recordStatus(false)
                                listener?.onVoiceDeleted()
                                dialog.dismiss()
                            }
                        })
                        .setCancelText(ResourceHelper.getString2(R.string.play_str_cancel))
                        .setCancelHighlighted(false)
                        .setConfirmText(ResourceHelper.getString2(R.string.play_str_delete))
                        .setConfirmHighlighted(false)
                        .setContentText(ResourceHelper.getString2(R.string.play_str_sure_delete_voice))
                        .show()
            }
            R.id.ivplay -> {
                if (canPlay) {
                    // Claims playback right away, because the play methods only reach onPlayStart
                    // asynchronously through VoiceManager.
                    canPlay = false
                    if (fromEdit) {
                        playFromPath()
                    } else {
                        playFromUri()
                    }
                } else {
                    stopPlay()
                }
            }
        }
    }

    //停止播放语音
    private fun stopPlay() {
        // Releases the player, resets the play layout to show the full length, and clears
        // playTimer so that the next startPlayTimer can create a new timer.
        VoiceManager.instance.release()
        playStatus(false, voiceLength)
        playTimer?.cancel()
        playTimer = null
        canPlay = true
    }

    private fun playFromPath() {
        // Does nothing when there is no clip, meaning an empty path or a length of zero.
        if (voicePath.isEmpty() || voiceLength == 0) {
            return
        }
        VoiceManager.instance.download(context, voicePath, object : VoiceManager.Callback {
            // Shows the pause icon and starts the countdown from voiceLength together with the
            // wave animation.
            override fun onPlayStart() {
                playStatus(true, 0)
                canPlay = false
                startPlayTimer(voiceLength)
            }

            override fun onPlayStop() {
                // The body is posted to the main thread through RxScheduler before it touches any
                // views.
                RxScheduler.runOn(null, ThreadType.MAIN_THREAD, Runnable {
                    if (voicePath.isEmpty()) return@Runnable
                    playStatus(false, voiceLength)
                    canPlay = true
                    playTimer?.cancel()
                    playTimer = null
                })
            }

            override fun onStartDownload(hadDownload: Boolean) {
            }

            override fun onError(msg: String) {
                // On error only the play flag is reset. The icon and the layout are left as they
                // are.
                canPlay = true
            }
        })
    }

    private fun playFromUri() {
        if (voicePath.isEmpty() || voiceLength == 0) {
            return
        }
        // For clips recorded here, voicePath is the absolute file path from getRecordPath, parsed
        // as a Uri.
        val uri = Uri.parse(voicePath)
        VoiceManager.instance.play(uri, object : VoiceManager.Callback {
            override fun onPlayStart() {
                playStatus(true, 0)
                canPlay = false
                startPlayTimer(voiceLength)
            }

            override fun onPlayStop() {
                RxScheduler.runOn(null, ThreadType.MAIN_THREAD, Runnable {
                    if (voicePath.isEmpty()) return@Runnable
                    playStatus(false, voiceLength)
                    canPlay = true
                    playTimer?.cancel()
                    playTimer = null

                })
            }

            override fun onStartDownload(hadDownload: Boolean) {
            }

            override fun onError(msg: String) {
                canPlay = true
            }
        })
    }

    private val permissionRequester = StandardChecker()

    /*** 点击录音按钮 ***/
    fun clickRecord() {
        // Asks for audio recording and external storage access. RationaleHandler shows the
        // explanation dialog, and a denial goes to PermissionDeniedHandler.
        AndPermission.with(context)
                .permission("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")  //录音、写和读
                .rationale(RationaleHandler)
                .onGranted(object : Action<List<String>> {
                    override fun onAction(list: List<String>?) {
                        val now = System.currentTimeMillis()
                        // Example: a grant accepted at 10000 ms followed by one at 11500 gives
                        // 1500, which is not above 2000, so the second is ignored. One at 12100
                        // gives 2100 and starts recording.
                        if (now - lastClickTime > 2000) {  //小于指定的时间，不响应
                            lastClickTime = now
                            isHandled = false
                            startRecord()
                        }
                    }
                })
                .onDenied(PermissionDeniedHandler)
                .start()
    }

    /**
     * 开始录音
     */
    private fun startRecord() {
        try {
            // The recorder is created lazily and reused for later recordings until
            // onDetachedFromWindow releases it.
            if (recorder == null) {
                recorder = VoiceRecorder()
            }
            recorder!!.start(context)
            startRecordTimer()
            recordStatus(true)
        } catch (e: Exception) {
            // On any failure to start, this rolls back to the idle state: the recording flag is
            // reset, the recorder cancelled, the initial layout restored, a toast shown and the
            // timer cleared.
            e.printStackTrace()
            isHandled = true
            recorder!!.cancel()
            recordStatus(false)
            ToastUtils.show(context, tv.miroro.athena.R.string.im_record_view_failed)
            recordTimer?.cancel()
            recordTimer = null
        }

    }

    /** 开始录音计时  最多60秒需要自动停止录音 **/
    private fun startRecordTimer() {
        if (recordTimer != null) {
            return
        }
        // Counts down MAX_LENGTH * 1000 = 60000 ms with a tick every second.
        recordTimer = object : CountDownTimer(tv.miroro.play.ui.apply.ApplyOrderVoiceView.Companion.MAX_LENGTH * 1000L, 1000L) {

            override fun onTick(millisUntilFinished: Long) {
                // Elapsed time is total minus remaining. Example: 45000 ms remaining gives 15000,
                // which is formatted as 15 seconds.
                val diff = tv.miroro.play.ui.apply.ApplyOrderVoiceView.Companion.MAX_LENGTH * 1000L - millisUntilFinished
                recordTime!!.text = OrderTimeFormatter.formatExpireTime(diff / 1000)
            }

            override fun onFinish() {
                // When the limit is reached, the hint shows MAX_LENGTH and the recording goes
                // through the same stopRecording path as a manual stop.
                ToastUtils.show(context.getString(tv.miroro.athena.R.string.im_voice_record_max_hint, tv.miroro.play.ui.apply.ApplyOrderVoiceView.Companion.MAX_LENGTH))
                isHandled = true
                stopRecording()
            }
        }
        recordTimer!!.start()
    }

    /**
     * One animator is shared by all playbacks. playStatus(false) cancels it, and
     * onDetachedFromWindow sets it to null.
     */
    private var waveAnimator: ValueAnimator? = ValueAnimator.ofFloat(0f, 1f)

    /**
     * 开始播放语音的计时器，和播放语音是同时的
     */
    private fun startPlayTimer(length: Int) {
        if (playTimer != null) {
            return
        }
        // Counts down the clip length. Example: 12 gives 12000 ms, and each tick shows the
        // remaining whole seconds. onFinish is empty because the layout reset comes from
        // onPlayStop or stopPlay.
        playTimer = object : CountDownTimer((length * 1000).toLong(), 1000L) {

            override fun onTick(millisUntilFinished: Long) {
                playTime!!.text = OrderTimeFormatter.formatExpireTime(millisUntilFinished / 1000)
            }

            override fun onFinish() {
            }
        }
        playTimer!!.start()
        // The animated fraction runs from 0 to 1 over the clip length and drives the scale of
        // VoicePlayAnimView, which is made visible on each update.
        waveAnimator?.setDuration(length * 1000L)
                ?.addUpdateListener { animation ->
                    findViewById<VoicePlayAnimView>(R.id.voicePlayAnimView)?.visibility = View.VISIBLE
                    findViewById<VoicePlayAnimView>(R.id.voicePlayAnimView)?.setScale(animation.animatedFraction)
                }
        waveAnimator?.start()
    }

    //停止录音
    private fun stopRecording() {
        isHandled = true  //不录音啦
        // The timer is cleared first so that a stop from onFinish or from a tap does not leave a
        // countdown running.
        recordTimer?.cancel()
        recordTimer = null
        if (recorder != null) {
            // Length codes: -1 is a file error, -2 is a failure, and 0 to MIN_LENGTH - 1 (0 to 4)
            // is too short. Any other value is accepted, so 3 is rejected and 5 is kept.
            val length = recorder!!.stop()
            if (length == -1) {
                ToastUtils.show(tv.miroro.athena.R.string.im_record_view_file_error)
                recordStatus(false)
            } else if (length == -2) {
                ToastUtils.show(tv.miroro.athena.R.string.im_record_view_failed)
                recordStatus(false)
            } else if (length in 0..(tv.miroro.play.ui.apply.ApplyOrderVoiceView.Companion.MIN_LENGTH - 1)) {
                ToastUtils.show(context.getString(tv.miroro.athena.R.string.im_record_view_length_error, tv.miroro.play.ui.apply.ApplyOrderVoiceView.Companion.MIN_LENGTH))
                recordStatus(false)
            } else {
                val outputPath = getRecordPath()
                val recordFile = File(outputPath)
                // A clip is accepted only if its file exists, is not a directory and is not empty.
                // Otherwise only a toast is shown.
                if (recordFile.exists() && !recordFile.isDirectory && recordFile.length() > 0) {
                    // The host receives the clip first, then the view switches to play with
                    // fromEdit false, so a later play tap uses playFromUri.
                    listener?.onVoiceRecorded(getRecordPath(), length)
                    goToPlay(getRecordPath(), length, false)
                } else {
                    ToastUtils.show(tv.miroro.athena.R.string.im_record_view_failed)
                }
            }
        }
    }

    /**
     * Returns the recorder's output file as an absolute path, or "" when the file is missing or is
     * a directory. It needs recorder to be non-null.
     */
    private fun getRecordPath(): String {
        var outputPath = ""
        val recordFile = recorder!!.outputFile
        if (recordFile != null && recordFile.exists() && !recordFile.isDirectory) {
            outputPath = recordFile.absolutePath
        }
        return outputPath
    }

    //录完音去播放
    fun goToPlay(voiceFilePath: String, voiceTimeLength: Int, fromedit: Boolean) {
        // The host can call this with fromedit true to show an existing clip, which then plays
        // through VoiceManager.download.
        fromEdit = fromedit
        voicePath = voiceFilePath
        voiceLength = voiceTimeLength
        playStatus(false, voiceTimeLength)
    }

    //控制播放语音的状态
    fun playStatus(playing: Boolean, voiceTimeLength: Int) {
        // Both branches show the play layout. Playing only swaps in the pause icon, while stopped
        // also cancels the wave, shows the total length and hides the wave view.
        if (playing) {
            recordLayout?.visibility = GONE
            playLayout?.visibility = VISIBLE
            playButton?.setImageResource(R.drawable.play_ic_pause_voice)
        } else {
            recordLayout?.visibility = GONE
            playLayout?.visibility = VISIBLE
            playButton?.setImageResource(R.drawable.play_ic_play_voice)
            waveAnimator?.cancel()
            // Shows the full clip length. Example: 12 is formatted as 12 seconds, which the
            // playback countdown then counts down from.
            playTime?.text = OrderTimeFormatter.formatExpireTime(voiceTimeLength.toLong())
            val analyzerView = findViewById<VoicePlayAnimView>(R.id.voicePlayAnimView)
            analyzerView!!.setVisibility(View.GONE)
        }
    }

    //控制录音的状态
    fun recordStatus(recording: Boolean) {
        // False restores the initial idle layout. True shows the recording animations, with static
        // images for any drawable that did not load as an AnimationDrawable.
        if (!recording) {  //如果是false 不是录音状态，则进入初始状态
            recordingAnim?.stop()
            recordingLeftAnim?.stop()
            recordingRightAnim?.stop()
            recordButton!!.clearAnimation()
            recordButton!!.setImageResource(R.drawable.play_ic_start_recording_1)
            recordContent!!.text = ResourceHelper.getString2(R.string.play_str_open_record)
            recordTime!!.visibility = View.INVISIBLE
            recordTime!!.text = ""
            playLayout!!.visibility = View.GONE
            recordLayout!!.visibility = View.VISIBLE
        } else {
            playLayout!!.visibility = View.GONE
            recordLayout!!.visibility = View.VISIBLE
            if (recordingAnim != null) {
                recordButton!!.setImageDrawable(recordingAnim)
                recordingAnim!!.start()
            } else {
                recordButton!!.setImageResource(R.drawable.play_ic_start_recording_5)
            }
            if (recordingLeftAnim != null) {
                findViewById<ImageView>(R.id.ivRecordLeft)!!.setImageDrawable(recordingLeftAnim)
                recordingLeftAnim!!.start()
            } else {
                findViewById<ImageView>(R.id.ivRecordLeft)!!.setImageResource(R.drawable.play_ic_record_left1)
            }

            if (recordingRightAnim != null) {
                findViewById<ImageView>(R.id.ivRecordRight)!!.setImageDrawable(recordingRightAnim)
                recordingRightAnim!!.start()
            } else {
                findViewById<ImageView>(R.id.ivRecordRight)!!.setImageResource(R.drawable.play_ic_record_right1)
            }
            recordContent!!.text = ResourceHelper.getString2(R.string.play_str_stop_record)
            recordTime!!.visibility = View.VISIBLE
        }
    }

    //停止录音或播放
    fun toPauseStopRecord() {
        // Which layout is visible decides what to stop: an active recording while the record
        // layout shows, or active playback while the play layout shows.
        if (recordLayout != null && recordLayout?.visibility == View.VISIBLE) {
            if (!isHandled) {
                stopRecording()
            }
        } else if (playLayout != null && playLayout?.visibility == View.VISIBLE) {
            if (!canPlay) {
                stopPlay()
            }
        }
    }

    /**
     * Uses the same visibility test: the recording flag while recording is on screen, the playback
     * flag while playback is on screen, and false when neither layout is visible.
     */
    fun isRecordingOrPlay(): Boolean {
        if (recordLayout != null && recordLayout?.visibility == View.VISIBLE) {
            return !isHandled
        }
        if (playLayout != null && playLayout?.visibility == View.VISIBLE) {
            return !canPlay
        }
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Resets both flags, then stops and drops the animations and timers. The recorder is
        // cancelled and released, so the next start creates a new VoiceRecorder.
        isHandled = true
        canPlay = true

        waveAnimator?.cancel()
        waveAnimator = null

        recordingAnim?.stop()
        recordingAnim = null

        recordingLeftAnim?.stop()
        recordingLeftAnim = null

        recordingRightAnim?.stop()
        recordingRightAnim = null

        recordTimer?.cancel()
        recordTimer = null

        playTimer?.cancel()
        playTimer = null

        recorder?.cancel()
        recorder?.release()
        recorder = null
    }

    fun setVoiceListener(listener: VoiceListener) {
        this.listener = listener
    }

    /**
     * Callbacks to the host: one after a valid clip is recorded with its path and length in
     * seconds, one after the user confirms a delete.
     */
    interface VoiceListener {
        fun onVoiceRecorded(voicePath: String, voiceLength: Int)//录制完语音之后
        fun onVoiceDeleted()//删除之后
    }

    companion object {
        /**
         * Both limits are in seconds. MIN_LENGTH is the shortest clip stopRecording accepts, and
         * MAX_LENGTH is when the recording timer stops by itself.
         */
        const val MIN_LENGTH = 5
        const val MAX_LENGTH = 60
    }

    /*** 点击后关闭对话框 ***/
    private class DismissClickListener internal constructor(private val dialog: SweetAlertDialog) : SweetAlertDialog.SweetAlertClickListener {

        override fun onClick(sweetAlertDialog: SweetAlertDialog?) {
            dialog.dismiss()
        }
    }

    /**
     * A stateless singleton, so every clickRecord call shares the same rationale handler.
     */
    private object RationaleHandler : Rationale<List<String>> {

        /**
         * 弹框说明需要的权限
         */
        override fun showRationale(context: Context, strings: List<String>, requestExecutor: RequestExecutor) {
            // Turns the requested permission names into readable text, which is joined with
            // newlines into the dialog message.
            val permissionNames = Permission.transformText(context, strings)
            val message = context.getString(tv.miroro.athena.R.string.im_permissions_rationale, TextUtils.join("\n", permissionNames))
            val dialog = SweetAlertDialog(context)
            dialog.setCancelClickListener(RationaleCancelListener(dialog, requestExecutor))
                    .setConfirmClickListener(RationaleConfirmListener(dialog, requestExecutor))
                    .setCancelText(ResourceHelper.getString2(tv.miroro.athena.R.string.im_cancel))
                    .setConfirmText(ResourceHelper.getString2(tv.miroro.athena.R.string.im_permissions_continue))
                    .setContentText(message)
                    .setCanceledOnTouchOutside(false)
            // Touching outside cannot close the dialog, so the request only moves on through one
            // of its two buttons.
            dialog.show()
        }

        /**
         * 继续按钮的监听事件
         */
        private class RationaleConfirmListener(private val dialog: SweetAlertDialog, private val requestExecutor: RequestExecutor) : SweetAlertDialog.SweetAlertClickListener {

            override fun onClick(sweetAlertDialog: SweetAlertDialog?) {
                dialog.dismiss()
                // Continuing closes the dialog and passes on to requestExecutor.execute().
                requestExecutor.execute()
            }
        }

        /**
         * 取消按钮的监听事件
         */
        private class RationaleCancelListener(private val dialog: SweetAlertDialog, private val requestExecutor: RequestExecutor) : SweetAlertDialog.SweetAlertClickListener {

            override fun onClick(sweetAlertDialog: SweetAlertDialog?) {
                dialog.dismiss()
                // Cancelling closes the dialog and passes on to requestExecutor.cancel().
                requestExecutor.cancel()
            }
        }
    }

    /**
     * 权限申请被拒绝后的操作
     */
    private object PermissionDeniedHandler : Action<List<String>> {
        override fun onAction(list: List<String>?) {
            // On denial there is only a toast, and the recording flag stays unchanged because it
            // is cleared only on a grant.
            ToastUtils.show(R.string.play_permissions_audio)
        }
    }
}
