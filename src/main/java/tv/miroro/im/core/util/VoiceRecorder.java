/*
 * Wraps one MediaRecorder per recording. start prepares a fresh timestamped file and begins; the
 * recording is then ended by stop, which reports the length, by cancel, which deletes the file, or
 * by release, which keeps it. The recorder, the recording flag and the output file are shared by
 * these, and stopRecorder is the single place the recorder is stopped and released.
 */
package tv.miroro.im.core.util;

import android.content.Context;
import android.media.MediaRecorder;

import com.jalvebex.chudian.common.StoragePaths;

import java.io.File;

/**
 * Records one voice message at a time (AAC in an .m4a file under StoragePaths.voicePath).
 * stop() gives the length in whole seconds, -1 when the file is missing or empty, -2 when the
 * recorder failed.
 */
public class VoiceRecorder {
    private MediaRecorder recorder;
    private File outputFile;
    private long startTime;
    private int maxDuration = 60;
    private boolean recording;

    /** The longest recording, in seconds; the recorder stops on its own after it. */
    public void setMaxDuration(int seconds) {
        // The recorder reads it at the next start; a change during a recording only alters how
        // stop clamps the result.
        this.maxDuration = seconds;
    }

    public void start(Context context) throws Exception {
        // Ends any earlier recording first, keeping its file.
        release();
        File dir = new File(StoragePaths.voicePath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("Cannot create " + dir);
        }
        outputFile = new File(dir, "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(16000);
        recorder.setAudioEncodingBitRate(32000);
        recorder.setMaxDuration(maxDuration * 1000);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        startTime = System.currentTimeMillis();
        recording = true;
    }

    /** Stops and throws the recording away. */
    public void cancel() {
        stopRecorder();
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
        outputFile = null;
    }

    public int stop() {
        if (!recording) {
            return -2;
        }
        // Measured before stopping and truncated to whole seconds: 2.9 s gives 2, and a recording
        // under a second gives 0.
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        if (!stopRecorder()) {
            return -2;
        }
        if (outputFile == null || !outputFile.exists() || outputFile.length() == 0) {
            return -1;
        }
        // Wall time can pass the limit the recorder already stopped at; with a 60 s limit, a stop
        // after 75 s gives 60.
        return (int) Math.min(seconds, maxDuration);
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void release() {
        stopRecorder();
    }

    private boolean stopRecorder() {
        boolean ok = true;
        if (recorder != null) {
            try {
                if (recording) {
                    recorder.stop();
                }
            } catch (RuntimeException e) {
                ok = false;
            }
            // Released even when stop threw, so a failed stop never leaves the recorder held.
            recorder.release();
            recorder = null;
        }
        recording = false;
        return ok;
    }
}
