package tv.miroro.im.core.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import tv.miroro.athena.model.body.VoiceBody;

/**
 * Plays one voice message at a time. The playing body's mFileState is 2 while it plays, 1 while
 * it loads and 0 otherwise, so its row can show it.
 */
public class VoicePlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;

    /** Told when the voice starts playing, and when it stops (finished, stopped or failed). */
    public interface Listener {
        void onStateChanged(VoiceBody voice);
    }

    private static volatile VoicePlayer instance;

    private MediaPlayer player;
    private VoiceBody currentVoice;
    private Listener listener;

    public static VoicePlayer getInstance() {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    /** Stops playing and drops the player. */
    public static void release() {
        synchronized (VoicePlayer.class) {
            if (instance != null) {
                instance.stop();
                instance = null;
            }
        }
    }

    public boolean isPlaying() {
        return player != null;
    }

    /** The voice playing, or the one that played last. */
    public VoiceBody getCurrentVoice() {
        return currentVoice;
    }

    /** Plays the voice (a local path or a URL), stopping whatever played before. */
    public void play(VoiceBody voice, String source, Listener listener) {
        stop();
        this.currentVoice = voice;
        this.listener = listener;
        voice.mFileState = STATE_LOADING;
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(source);
            mediaPlayer.setOnPreparedListener(mp -> {
                if (player == mp) {
                    voice.mFileState = STATE_PLAYING;
                    mp.start();
                    if (listener != null) {
                        listener.onStateChanged(voice);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                if (player == mp) {
                    stop();
                }
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                if (player == mp) {
                    stop();
                }
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    public void stop() {
        MediaPlayer mediaPlayer = player;
        player = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
        }
        VoiceBody voice = mediaPlayer != null ? currentVoice : null;
        Listener l = listener;
        listener = null;
        if (voice != null) {
            voice.mFileState = STATE_IDLE;
            if (l != null) {
                l.onStateChanged(voice);
            }
        }
    }
}
