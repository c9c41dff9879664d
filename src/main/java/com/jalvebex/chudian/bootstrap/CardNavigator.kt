/*
 * A single playing field ties the taps together, so starting one card's clip first stops the
 * progress of the clip before it.
 */
package com.jalvebex.chudian.bootstrap

import android.content.Context
import android.view.View
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.ValueHolder
import com.jalvebex.chudian.ui.home.VoiceProgressController
import tv.miroro.play.api.VoiceManager
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.ui.playlist2.PanelAdapter

/**
 * A tap on a feed card (home, game tabs, search, fans). The card's voice button plays or stops
 * the gamemate's voice clip, with its progress drawn in the card while the screen (presenter)
 * lives; any other tap opens what the card stands for (AppInitializer.handleBeanClick).
 */
object CardNavigator {
    /** The clip playing now; VoiceManager holds its callback weakly. */
    private var playing: VoiceProgressController? = null

    fun navigate(context: Context?, bean: CommonBean?, view: View?, adapter: PanelAdapter?, presenter: ValueHolder<*>? = null) {
        context ?: return
        bean ?: return
        val meta = bean.meta
        val voice = meta?.voice
        // The voice branch needs a tap on ivPanelVoiceType, a meta and a non-empty voice. Without
        // all three, even a tap on the voice button opens the card.
        if (view?.id == R.id.ivPanelVoiceType && meta != null && !voice.isNullOrEmpty()) {
            // meta.isPlaying decides between stopping and starting. When stopping, the player is
            // released before the controller is told.
            if (meta.isPlaying) {
                VoiceManager.instance.release()
                playing?.onPlayStop()
                playing = null
            } else {
                playing?.onPlayStop()
                val controller = VoiceProgressController(meta, adapter, presenter)
                playing = controller
                // Because playing keeps a strong reference to the controller, the controller stays
                // reachable while VoiceManager downloads and plays the clip.
                VoiceManager.instance.download(context, voice, controller)
            }
            return
        }
        AppInitializer.handleBeanClick(context, bean, null)
    }
}
