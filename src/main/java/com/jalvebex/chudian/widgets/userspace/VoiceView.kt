/*
 * Shows a voice clip as a play/pause icon, a wave animation and a seconds label, and drives its
 * playback through VoiceManager. The owner calls setUpView with a URL and a length, and a tap
 * anywhere on the view then calls startPlay or stopPlay depending on the playing flag. startPlay
 * hands the URL to VoiceManager with this view as the callback. onPlayStart and onPlayStop then
 * switch the UI between the running state (pause icon, animation, countdown) and the idle state
 * that resetView restores. playTimer is disposed before each new countdown and on each return to
 * idle, so at most one countdown updates the label.
 */
package com.jalvebex.chudian.widgets.userspace

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.common.ResourceHelper
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import tv.miroro.basis.router.Router
import tv.miroro.play.api.VoiceManager
import tv.miroro.zues.DebouncedClickListener
import tv.miroro.zues.event.RxBus
import java.util.concurrent.TimeUnit

/**
 * 显示语音
 */
class VoiceView : LinearLayout, VoiceManager.Callback {
    companion object {
        /**
         * Passed as the error handler of the countdown subscription, so a timer error ends up here
         * and is not sent on to RxJava's default error handler.
         */
        private object ErrorConsumer : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                handleError(t)
            }

            fun handleError(throwable: Throwable) {

            }

        }
    }

    private var voiceUrl: String? = null
    private var voiceLength: Int = 0
    private var playTimer: Disposable? = null
    /**
     * Set in startPlay and cleared only in onPlayStop; it alone decides whether a tap starts or
     * stops playback.
     */
    private var playing = false

    private var iconView: ImageView? = null
    private var animView: ImageView? = null
    private var lengthView: TextView? = null

    /**
     * The same drawable instance is put on animView in onPlayStart and stopped on reset, so start
     * and stop act on the frames that are on screen.
     */
    private var voiceAnimation: AnimationDrawable? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceView)
        // Reads the first attribute of the VoiceView styleable, defaulting to 1; value 1 picks the
        // small layout and any other value picks the regular one.
        val voiceThemeId = typedArray.getInt(0, 1)
        typedArray.recycle()
        val layoutId: Int = when (voiceThemeId) {
            1 -> R.layout.main_widget_voice_view_small
            else -> R.layout.main_widget_voice_view
        }
        LayoutInflater.from(context).inflate(layoutId, this, true)
        iconView = findViewById(R.id.ivVoiceIcon)
        animView = findViewById(R.id.ivVoiceAnim)
        lengthView = findViewById(R.id.tvVoiceLength)
        val clickListener = object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View?) {
                if (playing) {
                    stopPlay()
                } else {
                    startPlay()
                }
            }
        }
        iconView?.setOnClickListener(clickListener)
        animView?.setOnClickListener(clickListener)
        // The listener is also set on the root, so taps on the icon, the animation or any other
        // part of the view all toggle playback.
        this.setOnClickListener(clickListener)

        voiceAnimation = ResourceHelper.getDrawable(R.drawable.main_animation_voice) as? AnimationDrawable
    }

    /**
     * Must be called before playback can start, because startPlay returns at once while voiceUrl
     * is null or empty; it also cancels any running countdown.
     */
    fun setUpView(voiceUrl: String?, voiceLength: Int) {
        this.voiceUrl = voiceUrl
        this.voiceLength = voiceLength
        resetView()
    }

    override fun onStartDownload(hadDownload: Boolean) {

    }

    override fun onError(msg: String) {
    }

    override fun onPlayStart() {
        iconView?.setImageResource(R.drawable.main_userspace_pause)
        animView?.setImageDrawable(voiceAnimation)
        voiceAnimation?.start()
        // Disposing the old timer first keeps two countdowns from writing to lengthView if the
        // start callback fires again.
        playTimer?.dispose()
        playTimer = null
        // counts the remaining seconds down once per second
        playTimer = Flowable.intervalRange(1, voiceLength.toLong(), 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
            override fun accept(t: Long) {
                onTick(t)
            }

            // intervalRange emits 1..voiceLength, the first at once, so voiceLength 3 shows 2, 1,
            // 0 over about two seconds; the clamp keeps the label from going negative.
            fun onTick(elapsed: Long) {
                var time = voiceLength - elapsed
                if (time <= 0) {
                    time = 0
                }
                lengthView?.text = Router.application().getString(R.string.play_str_second, time)
            }

        }, ErrorConsumer)
    }

    private fun startPlay() {
        val voiceUrl = this.voiceUrl
        if (voiceUrl == null || voiceUrl.isEmpty()) {
            return
        }
        playing = true
        // Announces on the RxBus that playback is starting before the download is requested.
        RxBus.post(MessageEvent(6, null))
        VoiceManager.instance.download(context, voiceUrl, this)
    }

    /**
     * Only this callback clears playing, so after stopPlay the flag stays true until VoiceManager
     * reports the stop.
     */
    override fun onPlayStop() {
        playing = false
        resetView()
    }

    fun stopPlay() {
        // Releases the shared VoiceManager before the UI is put back to idle, with the full
        // voiceLength on the label.
        VoiceManager.instance.release()
        playTimer?.dispose()
        playTimer = null
        iconView?.setImageResource(R.drawable.main_userspace_play)
        voiceAnimation?.stop()
        animView?.clearAnimation()
        animView?.setImageResource(R.drawable.main_voice_stopped)
        lengthView?.text = Router.application().getString(R.string.play_str_second, voiceLength)
    }

    /**
     * Idle state: play icon, stopped frame and full length; unlike stopPlay it does not touch
     * VoiceManager.
     */
    private fun resetView() {
        playTimer?.dispose()
        playTimer = null
        iconView?.setImageResource(R.drawable.main_userspace_play)
        animView?.clearAnimation()
        voiceAnimation?.stop()
        animView?.setImageResource(R.drawable.main_voice_stopped)
        lengthView?.text = Router.application().getString(R.string.play_str_second, voiceLength)
    }
}
