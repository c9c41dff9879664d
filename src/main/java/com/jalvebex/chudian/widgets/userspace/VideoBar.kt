/*
 * Plays one gallery video inside a frame layout, with a blurred cover thumbnail, a tap-toggled
 * control bar with a seek bar, and mute and screen-change buttons. bindData stores the item and
 * its URI, and resume then starts or continues playback. When no URI is known, playback first
 * fetches one over HTTP and then creates a KasPlayer. The player reports back through the
 * PlayerCallback methods, which move the integer playState and drive the UI. A WeakHandler runs
 * three messages: a progress tick, a deferred seek and auto-hiding the bar. Positions are saved
 * per fid in VideoCacheManager on pause and stop and restored on resume, and adjustVideoSize sizes
 * the surface to the video by scale type.
 */
package com.jalvebex.chudian.widgets.userspace

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.jalvebex.chudian.DeepLinkManager
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.GalleryVideoItem
import com.jalvebex.chudian.bean.PlayUrl
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.bootstrap.GameMateApi
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import tv.miroro.ares.player.KasPlayer
import tv.miroro.ares.player.PlayerBase
import tv.miroro.ares.player.PlayerCallback
import tv.miroro.ares.player.SurfaceRenderView
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.play.api.VideoCacheManager
import tv.miroro.play.data.Response
import tv.miroro.zues.WeakHandler
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.toolkit.listener.AnimationListenerAdapter
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Hosts the inflated layout plus a SurfaceView added at runtime. It is the click listener for its
 * own buttons, the callback for its own player and the target of its own handler messages.
 */
class VideoBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), Handler.Callback, View.OnClickListener, PlayerCallback {
    /**
     * Null means the URL still has to be fetched; startPlayback then calls loadPlayUrl instead of
     * opening the player.
     */
    private var videoUri: Uri? = null
    private var surfaceView: SurfaceView? = null
    private var surfaceHolder: SurfaceHolder? = null
    /**
     * Tracks the surface lifecycle so that onPreparedPlayback only attaches a display that exists.
     */
    private var surfaceCreated: Boolean = false
    private var player: PlayerBase? = null
    /**
     * Holds one of the state constants from the companion object; resume chooses its branch from
     * this value.
     */
    private var playState: Int = 0
    /**
     * Set by the control button so that onPreparedPlayback does not auto-play a video the user has
     * paused.
     */
    private var pausedByUser: Boolean = false
    /**
     * Last position the tick saw; the progress views are refreshed only when this changes.
     */
    private var lastPosition: Int = 0
    /**
     * True while the seek bar is being dragged; only then are progress changes turned into a seek
     * target.
     */
    private var seeking: Boolean = false
    private var controlBarVisible: Boolean = false
    private var videoData: GalleryVideoItem? = null
    private var targetWidth: Int = 0
    private var targetHeight: Int = 0
    /**
     * Last non-zero video size seen by adjustVideoSize, reused by changeMode; -1 until the first
     * layout pass.
     */
    private var videoWidth = -1
    private var videoHeight = -1
    /**
     * Pending seek position in ms from a drag, or -1 when there is none; MSG_UPDATE_POSITION
     * consumes it.
     */
    private var seekTargetPos = -1
    private val slideInAnimation = AnimationUtils.loadAnimation(Router.application(), R.anim.main_slide_in_bottom)
    private val slideOutAnimation = AnimationUtils.loadAnimation(Router.application(), R.anim.main_slide_out_bottom)
    private var scaleType: Int = CENTER_CROP
    private var mode: Int = MODE_COLLAPSE
    private val messageHandler = WeakHandler(this)
    /**
     * The first onPlayerStart shows the control bar briefly; later starts hide it.
     */
    private var firstStart = true
    private var thumbnailView: FrescoThumbnailView? = null
    private var controlButton: ImageView? = null
    private var loadingBar: ProgressBar? = null
    private var bottomBar: RelativeLayout? = null
    private var currentPosText: TextView? = null
    private var seekBar: SeekBar? = null
    private var totalDurationText: TextView? = null
    private var audioButton: ImageView? = null
    private var container: FrameLayout? = null
    private var screenChangeListener: View.OnClickListener? = null
    private var screenChangeButton: ImageView? = null
    private var gestureDetector: GestureDetector? = null
    /**
     * Allows one automatic restart after an error; bindData and a successful onPlayerStart clear
     * it.
     */
    private var errorRetried = false



    /**
     * Views can only be looked up after inflation. The surface view is created last and inserted
     * at index 0 of the container, so it is drawn beneath the container's other children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.main_widget_videobar, this, true)

        thumbnailView = findViewById(R.id.ivPic)
        controlButton = findViewById(R.id.btnControl)
        loadingBar = findViewById(R.id.progressLoading)
        bottomBar = findViewById(R.id.llBottom)
        currentPosText = findViewById(R.id.tvCurrentPos)
        seekBar = findViewById(R.id.seekbar)
        totalDurationText = findViewById(R.id.tvTotalDuration)
        audioButton = findViewById(R.id.btnAudio)
        container = findViewById(R.id.container)
        screenChangeButton = findViewById(R.id.videoScreenChange)

        controlButton?.setOnClickListener(this)
        audioButton?.setOnClickListener(this)
        screenChangeButton?.setOnClickListener(this)

        initSeekBar()
        initSurfaceView()

        // A single tap anywhere toggles the control bar; showing it also schedules the 5 s
        // auto-hide.
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                if (controlBarVisible) {
                    setControlsVisible(false)
                } else {
                    setControlsVisible(true)
                }
                return true
            }
        })
    }

    /**
     * Every touch is consumed so the gesture detector receives the whole sequence from down to up;
     * returning false on the down event would stop the later events from arriving here.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        gestureDetector?.onTouchEvent(event)
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // pausedByUser is set after pause and cleared before resume, so a later prepare
            // respects the user's last choice.
            R.id.btnControl -> {
                if (playState == PLAYER_PLAYING) {
                    pause()
                    pausedByUser = true
                } else {
                    pausedByUser = false
                    resume()
                }
            }
            // VideoCacheManager's enabled flag holds the muted state, so a true value means this
            // tap unmutes.
            R.id.btnAudio -> {
                if (VideoCacheManager.isEnabled()) {
                    unmuteAudio()
                } else {
                    muteAudio()
                }
            }
            // Screen switching is delegated to the listener passed to bindData; nothing changes in
            // this view.
            R.id.videoScreenChange -> {
                screenChangeListener?.onClick(v)
            }
        }
    }

    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            // The tick reschedules itself only while playing. Pause, stop, completion and
            // buffering remove it, and player start or buffering end send a fresh one.
            MSG_TICK -> {
                if (player != null && playState == PLAYER_PLAYING) {
                    val currentPos = player?.currentPosition ?: 0
                    if (lastPosition != currentPos) {
                        refreshProgress()
                        lastPosition = currentPos
                    }
                    // next tick at the following full second, at least 500 ms away
                    var delay = SECOND_MILLIS - currentPos % SECOND_MILLIS
                    // For example, at 2300 ms the delay is 1000 - 300 = 700; at 2700 ms it would
                    // be 300, which is raised to 500.
                    if (delay < 500) {
                        delay = 500
                    }

                    messageHandler.sendEmptyMessageDelayed(MSG_TICK, delay.toLong())
                }
            }
            // Runs after a drag ends. It seeks once to the stored target and resets it to -1, so a
            // repeated message does nothing.
            MSG_UPDATE_POSITION -> {
                if (seekTargetPos != -1) {
                    player?.seekTo(seekTargetPos)
                    seekTargetPos = -1
                }
            }
            MSG_HIDE_BAR -> {
                // Removing pending copies first keeps a second hide from firing after the bar is
                // shown again.
                messageHandler.removeMessages(MSG_HIDE_BAR)
                setControlsVisible(false)
            }
        }
        return true
    }

    /**
     * Shows the spinner and stops ticking so that progress is not refreshed during the stall.
     */
    override fun onBufferingStart() {
        loadingBar?.visibility = VISIBLE
        messageHandler.removeMessages(MSG_TICK)
    }

    override fun onBufferingback(progress: Int) {
    }

    /**
     * Removing before sending keeps exactly one tick chain running.
     */
    override fun onBufferingEnd() {
        loadingBar?.visibility = GONE
        messageHandler.removeMessages(MSG_TICK)
        messageHandler.sendEmptyMessage(MSG_TICK)
    }

    /**
     * Attaches the display only if the surface already exists; otherwise the surfaceCreated
     * callback attaches it later. It then plays unless the user paused, and jumps to any saved
     * position above 0 for this fid.
     */
    override fun onPreparedPlayback() {
        if (player != null) {
            playState = PLAYER_PREPARED
            surfaceView?.visibility = VISIBLE
            if (surfaceCreated && surfaceHolder != null) {
                player?.setDisplay(surfaceHolder)
            }
            if (!pausedByUser) {
                player?.play()
            }

            val position = VideoCacheManager.getPosition(videoData?.fid)
            if (position > 0) {
                player?.seekTo(position)
            }
        }
    }

    /**
     * The cover stays visible until the first frame is drawn.
     */
    override fun onVideoRenderingStart() {
        thumbnailView?.visibility = GONE
    }

    /**
     * Uses the size the player reports; adjustVideoSize ignores zero sizes.
     */
    override fun onSetVideoViewLayout() {
        if (player != null) {
            val width = player?.videoWidth ?: 0
            val height = player?.videoHeight ?: 0
            adjustVideoSize(width, height)
        }
    }

    /**
     * Tears the player down and clears the URI, so the retry goes through loadPlayUrl and fetches
     * a fresh play URL.
     */
    override fun onErrorAppeared(error: Int) {
        playState = STATE_ERROR
        messageHandler.sendEmptyMessage(MSG_TICK)
        videoUri = null

        messageHandler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        playState = STATE_IDLE

        // Only one automatic retry until playback starts again; after that the error state stays
        // and resume() can try again.
        if (errorRetried) {
            playState = STATE_ERROR
            return
        }
        errorRetried = true
        startPlayback()
    }

    /**
     * A successful start also restores the allowance for one automatic retry.
     */
    override fun onPlayerStart() {
        playState = PLAYER_PLAYING
        errorRetried = false
        loadingBar?.visibility = GONE
        thumbnailView?.visibility = GONE
        controlButton?.setImageResource(R.drawable.main_videobar_pause)
        // On the first start the bar shows for 1 s instead of the usual 5 s, because the 1 s hide
        // fires before the 5 s one. Later starts hide both the bar and the control button.
        if (firstStart) {
            setControlsVisible(true)
            messageHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 1000)
            firstStart = false
        } else {
            controlButton?.visibility = GONE
            setControlsVisible(false)
        }
        // Reapplies the stored mute state, because volume is set on each new player instance.
        if (VideoCacheManager.isEnabled()) {
            muteAudio()
        } else {
            unmuteAudio()
        }

        // Restarts the progress tick from a single message.
        messageHandler.removeMessages(MSG_TICK)
        messageHandler.sendEmptyMessage(MSG_TICK)
    }

    /**
     * The control button stays visible while paused so the user can resume.
     */
    override fun onPlayerPause() {
        playState = PLAYER_PAUSED
        controlButton?.visibility = VISIBLE
        controlButton?.setImageResource(R.drawable.main_videobar_play)
        messageHandler.removeMessages(MSG_TICK)
    }

    override fun onPlayerStop() {
        playState = PLAYER_STOPPED
        controlButton?.visibility = VISIBLE
        controlButton?.setImageResource(R.drawable.main_videobar_play)
        messageHandler.removeMessages(MSG_TICK)
    }

    /**
     * Saves -1 as the position so the next resume does not seek, then calls resume, which in the
     * completed state asks the player to play again.
     */
    override fun onCompletePlayback() {
        playState = PLAYER_COMPLETED
        messageHandler.removeMessages(MSG_TICK)
        controlButton?.setImageResource(R.drawable.main_videobar_play)

        VideoCacheManager.savePosition(videoData?.fid, -1)
        resume()
    }

    /**
     * Only stores state and loads the blurred cover; playback begins when resume is called. If the
     * parsed URI is null, startPlayback fetches one.
     */
    fun bindData(data: GalleryVideoItem, listener: View.OnClickListener?) {
        videoData = data
        errorRetried = false
        screenChangeListener = listener
        videoUri = FileUtils.parseUri(data.playUrl)
        targetWidth = data.targetWidth
        targetHeight = data.targetHeight
        scaleType = data.scaleType
        mode = data.mode

        thumbnailView?.setBlur(true)
        thumbnailView?.loadView(data.cover, R.color.cdc_transparent)
    }

    fun resume() {
        // Preparing or playing does nothing. Prepared or paused plays and restores a saved
        // position, and completed replays. Idle, initialized, stopped or error all start a new
        // playback.
        when (playState) {
            STATE_PREPARING, PLAYER_PLAYING -> {
            }
            PLAYER_PREPARED, PLAYER_PAUSED -> {
                player?.play()
                val fid = videoData?.fid
                if (!fid.isNullOrEmpty()) {
                    val position = VideoCacheManager.getPosition(fid)
                    if (position > 0) {
                        player?.seekTo(position)
                    }
                }
            }
            PLAYER_COMPLETED -> player?.play()
            else -> startPlayback()
        }

        // An event with code 8 is posted on every call, whichever branch ran.
        RxBus.post(MessageEvent(8, null))
    }

    private fun pause() {
        val fid = videoData?.fid
        // Saves the position only while the player is actually playing and the fid is non-empty. A
        // pause during preparation therefore keeps the earlier saved value.
        if (player != null && player?.isPlaying == true) {
            if (!fid.isNullOrEmpty()) {
                VideoCacheManager.savePosition(fid, player?.currentPosition ?: 0)
            }
        }
        player?.pause()
    }

    /**
     * Saves the position the same way as pause, then releases the player. The state returns to
     * idle so the next resume builds a new player; unlike release, pending handler messages stay
     * queued.
     */
    fun stop() {
        val fid = videoData?.fid
        if (player != null && player?.isPlaying == true) {
            if (!fid.isNullOrEmpty()) {
                VideoCacheManager.savePosition(fid, player?.currentPosition ?: 0)
            }
        }
        player?.stop()
        player?.release()
        player = null
        playState = STATE_IDLE
    }

    fun release() {
        // Clears every pending tick, seek and hide message before dropping the player.
        messageHandler.removeCallbacksAndMessages(null)
        player?.stop()
        player?.release()
        player = null
        playState = STATE_IDLE
    }

    /**
     * 切换 横竖屏模式
     */
    fun changeMode(mode: Int, targetWidth: Int, targetHeight: Int, scaleType: Int) {
        // Stores the new target box and scale type. The surface is resized at once only while
        // playing, using the video size last recorded by adjustVideoSize.
        this.mode = mode
        if (mode == MODE_EXPAND) {
            screenChangeButton?.setImageResource(R.drawable.main_videobar_halfscreen)
        } else {
            screenChangeButton?.setImageResource(R.drawable.main_videobar_fullscreen)
        }
        this.targetWidth = targetWidth
        this.targetHeight = targetHeight
        this.scaleType = scaleType

        if (player != null && player?.isPlaying == true) {
            adjustVideoSize(videoWidth, videoHeight)
        }
    }

    private fun initSeekBar() {
        // Progress is kept in thousandths of the duration, so the maximum is 1000.
        seekBar?.max = 1000
        seekBar?.progress = 0
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var lastProgress: Int = 0
            private var lastFromUser: Boolean = false

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Skips repeats of the same progress and source. With a zero duration nothing is
                // recorded, so the next change is examined again.
                if (lastProgress != progress || fromUser != lastFromUser) {
                    val duration: Int = player?.duration ?: 0
                    if (duration == 0) {
                        return
                    }
                    lastProgress = progress
                    lastFromUser = fromUser
                    // Drags only store a target, and the seek itself waits for
                    // onStopTrackingTouch. For example, progress 250 on a 60000 ms video gives
                    // 0.25 × 60000 = 15000 ms.
                    if (fromUser && seeking) {
                        val newPos = 1.0 * progress / 1000 * duration
                        seekTargetPos = newPos.toInt()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // Stops the tick so it cannot move the bar back before the seek, then posts a
                // single seek message, dropping any pending one first.
                messageHandler.removeMessages(MSG_TICK)
                messageHandler.removeMessages(MSG_UPDATE_POSITION)
                messageHandler.sendEmptyMessage(MSG_UPDATE_POSITION)
            }
        })
    }

    private fun startPlayback() {
        // Without a URI this only starts the fetch, and loadPlayUrl calls back here once it has
        // parsed a URI. Otherwise the state steps from idle to initialized to preparing around
        // feeding and opening the player, and onPreparedPlayback moves it on from there.
        if (videoUri == null) {
            loadPlayUrl(videoData?.fid)
        } else {
            createPlayer()
            playState = STATE_IDLE
            // Hardware decoding follows DeepLinkManager.isSupported.
            player?.setUseMediaCodec(DeepLinkManager.isSupported)
            player?.setDataSource(videoUri)
            playState = STATE_INITIALIZED
            player?.openPlayer()
            playState = STATE_PREPARING
        }
    }

    private fun createPlayer() {
        // Reuses an existing player; only a new one is registered with this view as its callback.
        if (player == null) {
            IjkMediaPlayer.native_profileEnd()
            player = KasPlayer()
            player?.setPlayerCallback(this)
        }
    }

    private fun muteAudio() {
        player?.setVolume(0f, 0f)
        audioButton?.setImageResource(R.drawable.main_videobar_audio_close)
        // True here is the value that onClick and onPlayerStart read as muted.
        VideoCacheManager.setEnabled(true)
    }

    private fun unmuteAudio() {
        VideoCacheManager.setEnabled(false)
        audioButton?.setImageResource(R.drawable.main_videobar_audio_open)
        player?.setVolume(1f, 1f)
    }

    /**
     * The surface stays hidden until onPreparedPlayback shows it. If a player already exists when
     * the surface is created, the surface is attached to it.
     */
    private fun initSurfaceView() {
        surfaceView = SurfaceRenderView(context) as SurfaceView
        val flp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        flp.gravity = Gravity.CENTER
        surfaceView?.layoutParams = flp

        container?.addView(surfaceView, 0)
        surfaceHolder = surfaceView?.holder
        surfaceHolder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder?) {
                surfaceCreated = true
                player?.setDisplay(holder)
            }

            override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                surfaceCreated = false
            }
        })

        surfaceView?.visibility = GONE
    }

    private fun refreshProgress() {
        if (player != null) {
            var currentPos = player?.currentPosition ?: 0
            val duration = player?.duration ?: 0
            // Clamps the position to the duration. Durations of one second or less are not shown.
            if (currentPos > duration) {
                currentPos = duration
            }
            if (duration > SECOND_MILLIS) {
                updateProgressView(currentPos, duration)
            }
        }
    }

    private fun updateProgressView(currentPos: Int, duration: Int) {
        // The position in thousandths of the duration: 15000 of 60000 ms gives 250.
        val newProgress = (currentPos * 1.0 / duration * 1000).toInt()
        currentPosText?.visibility = VISIBLE
        totalDurationText?.visibility = VISIBLE
        seekBar?.visibility = VISIBLE
        if (duration > 1000) {
            seekBar?.progress = newProgress
            totalDurationText?.visibility = VISIBLE
            totalDurationText?.text = NumberFormatter.formatTime(duration, false)
            currentPosText?.visibility = VISIBLE
            currentPosText?.text = NumberFormatter.formatTime(currentPos, false)
        } else {
            currentPosText?.visibility = GONE
            totalDurationText?.visibility = GONE
        }
    }

    private fun adjustVideoSize(videoWidth: Int, videoHeight: Int) {
        // Zero sizes are ignored, so the last good size stays recorded.
        if (videoWidth == 0 || videoHeight == 0) {
            return
        }

        this.videoWidth = videoWidth
        this.videoHeight = videoHeight

        // Fills the box and lets the overflow extend past it, compared by cross-multiplying the
        // aspect ratios. For a 1080x1920 target and a 1920x1080 video, 1920*1920 >= 1080*1080, so
        // the height is 1920 and the width is 1920*1920/1080 = 3413; the surface stays centred by
        // its gravity.
        if (scaleType == CENTER_CROP) {
            val width: Int
            val height: Int

            if (targetHeight * videoWidth >= targetWidth * videoHeight) {
                height = targetHeight
                width = targetHeight * videoWidth / videoHeight
            } else if (targetWidth * videoHeight >= targetHeight * videoWidth) {
                width = targetWidth
                height = targetWidth * videoHeight / videoWidth
            } else {
                width = targetWidth
                height = targetHeight
            }
            val layoutParams = surfaceView?.layoutParams as? FrameLayout.LayoutParams
            layoutParams?.width = width
            layoutParams?.height = height
            surfaceView?.layoutParams = layoutParams
            surfaceView?.requestLayout()
        } else if (scaleType == FIT_VIDOE) {
            var width: Int
            var height: Int
            if (targetWidth * videoHeight / videoWidth > targetHeight) {
                height = targetHeight
                width = targetHeight * videoWidth / videoHeight
                if (width > targetWidth) {
                    width = targetWidth
                    height = targetWidth * videoHeight / videoWidth
                }
            } else {
                width = targetWidth
                height = targetWidth * videoHeight / videoWidth
                if (height > targetHeight) {
                    height = targetHeight
                    width = targetHeight * videoWidth / videoHeight
                }
            }

            val layoutParams = surfaceView?.layoutParams as? FrameLayout.LayoutParams
            layoutParams?.width = width
            layoutParams?.height = height
            surfaceView?.layoutParams = layoutParams
            surfaceView?.requestLayout()
        }
    }

    private fun setControlsVisible(visible: Boolean) {
        // Does nothing when the bar is already in the requested state, so repeated calls do not
        // restart the animations or the timer. Showing reveals the back button, the progress views
        // and the control button and schedules a hide after 5 s. Hiding slides the bottom bar out.
        if (controlBarVisible != visible) {
            controlBarVisible = visible
            if (visible) {
                messageHandler.removeMessages(MSG_HIDE_BAR)
                findViewById<ImageView>(R.id.ivBack)?.visibility = VISIBLE
                bottomBar?.visibility = VISIBLE
                currentPosText?.visibility = VISIBLE
                seekBar?.visibility = VISIBLE
                totalDurationText?.visibility = VISIBLE
                bottomBar?.startAnimation(slideInAnimation)

                controlButton?.visibility = VISIBLE
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 5000)
            } else {
                findViewById<ImageView>(R.id.ivBack)?.visibility = GONE
                controlButton?.visibility = GONE
                // The bottom bar is set to GONE only when the slide finishes, so the slide stays
                // visible. The listener is replaced each time on the shared animation.
                slideOutAnimation.setAnimationListener(object : AnimationListenerAdapter() {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        bottomBar?.visibility = GONE
                    }
                })
                bottomBar?.startAnimation(slideOutAnimation)
            }
        }
    }

    private fun loadPlayUrl(videoId: String?) {
        // Parses the result as Response<PlayUrl>, takes the first entry's playUrl and calls
        // startPlayback again with it. A missing list, an empty list or an unparseable URI goes to
        // onFailure, which only shows a toast. Both callbacks do nothing when no item is bound.
        GameMateApi.getVideoPlayUrl(videoId, object : HttpCallback() {
            override fun onStart() {

            }

            override fun onSuccess(result: String?, data: JSONObject?) {
                if (videoData != null) {
                    val response = JsonUtils.fromJson(result, PlayUrlResponseToken().type) as Response<PlayUrl>?
                    if (response?.data?.playUrls != null) {
                        if (response.data?.playUrls?.isNotEmpty() == true) {
                            videoUri = FileUtils.parseUri(response.data?.playUrls?.get(0)?.playUrl)
                            if (videoUri == null) {
                                onFailure(-1, "", result)
                            } else {
                                startPlayback()
                            }
                        } else {
                            onFailure(-1, "", result)
                        }
                    } else {
                        onFailure(-1, "", result)
                    }
                }
            }

            override fun onFailure(code: Int, msg: String?, result: String?) {
                if (videoData != null) {
                    ToastUtils.show(R.string.main_play_url_get_failed)
                }
            }
        })
    }

    companion object {
        /**
         * 1000 ms as an Int, used as the tick period and as the minimum duration for showing
         * progress.
         */
        private val SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1).toInt()

        // handler messages
        private const val MSG_TICK = 1
        private const val MSG_UPDATE_POSITION = 2
        private const val MSG_HIDE_BAR = 3

        // playback states
        private const val STATE_ERROR = -1
        private const val STATE_IDLE = 0
        private const val STATE_INITIALIZED = 1
        private const val STATE_PREPARING = 2
        /**
         * States from here on are set by player callbacks; the lower ones are set by startPlayback
         * and the error path.
         */
        private const val PLAYER_PREPARED = 3
        private const val PLAYER_PLAYING = 4
        private const val PLAYER_PAUSED = 5
        private const val PLAYER_STOPPED = 6
        private const val PLAYER_COMPLETED = 7

        /**
         * Scale types read by adjustVideoSize; any other value leaves the surface size unchanged.
         */
        const val CENTER_CROP = 1
        const val FIT_VIDOE = 2
        /**
         * In changeMode, MODE_EXPAND shows the half-screen icon and any other mode shows the
         * full-screen icon.
         */
        const val MODE_COLLAPSE = 2
        const val MODE_EXPAND = 1
    }
}
