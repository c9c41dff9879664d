package tv.miroro.play.api.voice

import tv.miroro.play.api.VoiceManager

/** The callback of a voice clip's download and playback (another name for VoiceManager.Callback). */
typealias VoicePlayCallback = VoiceManager.Callback
