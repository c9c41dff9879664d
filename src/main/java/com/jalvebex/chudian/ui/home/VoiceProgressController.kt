/*
 * Tracks voice playback progress for one Meta item through VoiceManager callbacks. A start resets
 * the progress and runs a 100 ms ticker on the main thread, which writes each tick into meta and
 * refreshes that row through the adapter with a "voiceProgress" payload. Stop and error cancel the
 * ticker, reset the progress and refresh the row.
 */
package com.jalvebex.chudian.ui.home

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import tv.miroro.play.api.VoiceManager

import tv.miroro.play.data.bean.Meta
import tv.miroro.play.ui.playlist2.PanelAdapter
import com.jalvebex.chudian.common.base.ValueHolder
import java.util.concurrent.TimeUnit

class VoiceProgressController(
        val meta: Meta,
        val adapter: PanelAdapter?,
        val host: ValueHolder<*>?)
    : VoiceManager.Callback {

    private var progressDisposable: Disposable? = null

    override fun onStartDownload(hadDownload: Boolean) {
    }

    override fun onError(msg: String) {
        onPlayStop()
    }

    override fun onPlayStart() {
        // Cancel any earlier ticker first, so a restart never leaves two running.
        progressDisposable?.dispose()
        progressDisposable = null
        meta.currentVoiceSecond = 0L
        meta.isPlaying = true
        // Emits 1 up to voiceLength*10, so progress counts tenths of a second. For example,
        // voiceLength 3 gives 30 ticks over 3 seconds.
        progressDisposable = Flowable.intervalRange(1, meta.voiceLength * 10,
                100, 100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (host?.hasValue() == true) {
                        meta.currentVoiceSecond = it
                        // A position of -1 means there is no row to refresh.
                        if (meta.positionInRv != -1) {
                            adapter?.notifyItemChanged(meta.positionInRv, "voiceProgress")
                        }
                    } else {
                        // the host is gone, so playback is stopped
                        VoiceManager.instance.release()
                    }
                }, IgnoreErrorConsumer)
    }

    override fun onPlayStop() {
        progressDisposable?.dispose()
        progressDisposable = null
        meta.currentVoiceSecond = 0L
        meta.isPlaying = false
        if (meta.positionInRv != -1) {
            adapter?.notifyItemChanged(meta.positionInRv, "voiceProgress")
        }
    }

}
