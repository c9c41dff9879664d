/*
 * Shows the recording overlay for press-to-talk voice messages and runs the recording itself. The
 * host forwards each touch on its talk button to onPressToSpeakBtnTouch: a down starts the
 * recorder and a 30 second countdown, moving above the button switches the hint to
 * release-to-cancel, and lifting either cancels or finishes. Finishing checks the recorder's
 * length code and the output file before passing the path and length to the RecordListener.
 * touchValid, lastPressTime and timeUp carry state across the events of one gesture and between
 * gestures. Detaching from the window stops the timer and releases the recorder.
 */
package tv.miroro.im.core.widget.keyboardpanel;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.checker.PermissionChecker;
import com.yanzhenjie.permission.checker.StandardChecker;

import java.io.File;

import tv.miroro.athena.R;
import tv.miroro.im.core.util.VoiceRecorder;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class VoiceRecorderView extends RelativeLayout {

    public interface RecordListener {
        void onRecordFinished(String voiceFilePath, int voiceLength);
    }

    private Context context;
    private VoiceRecorder recorder;
    private RecordListener listener;
    private CountDownTimer countDownTimer;

    private PermissionChecker permissionChecker = new StandardChecker();
    /**
     * False for a gesture whose down was rejected, so its move and up events leave the recorder
     * alone.
     */
    private boolean touchValid = true;
    /**
     * Time of the last accepted press in ms; starting at 0 means the first press always passes the
     * two-second check.
     */
    private long lastPressTime = 0;
    /**
     * Set when the countdown finished the recording itself, so lifting the finger afterwards does
     * not finish it a second time.
     */
    private boolean timeUp;

    private TextView timeText;
    private TextView hintText;
    private FrescoThumbnailView waveView;
    private ImageView imageView;

    public VoiceRecorderView(Context context) {
        this(context, null, 0);
    }


    public VoiceRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.im_chat_voice_record_view, this, true);
        waveView = (FrescoThumbnailView) findViewById(R.id.iv_record_view_wave);
        imageView = (ImageView) findViewById(R.id.iv_record_view_image);
        hintText = (TextView) findViewById(R.id.tv_record_view_hint);
        // The wave is loaded once with animation enabled and reused for every recording.
        waveView.setAnim(true);
        waveView.loadResource(R.drawable.im_record_wave);
        timeText = (TextView) findViewById(R.id.tv_record_time);

        recorder = new VoiceRecorder();
        // The recorder limit is given as 30, the same figure the countdown in startTimer uses in
        // seconds.
        recorder.setMaxDuration(30);
    }

    /**
     * Shows the overlay before starting so a failure can hide it again; on an exception the
     * recorder is cancelled, a failure toast is shown, the overlay is hidden and any timer is
     * dropped.
     */
    private void startRecording() {
        try {
            setVisibility(View.VISIBLE);
            showMoveUpToCancelHint();
            // The recorder is null after onDetachedFromWindow released it, so a view reattached
            // later builds a fresh one here.
            if(recorder == null) {
                recorder = new VoiceRecorder();
            }
            recorder.start(context);
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.cancel();
            ToastUtils.show(context, R.string.im_record_view_failed);
            setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Discards the take: hides the overlay, cancels the recorder, stops the timer and clears the
     * elapsed-time label; the listener hears nothing.
     */
    private void cancelRecording() {
        setVisibility(View.GONE);
        recorder.cancel();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        timeText.setText("");
    }

    /**
     * Stops the timer first so no more ticks or onFinish calls arrive, then reads the result of
     * recorder.stop as a length code.
     */
    private void finishRecording() {
        setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        int length = recorder.stop();
        // -1 and -2 are failure codes from the recorder; 0 means the take was under the minimum of
        // 1 named in the message, e.g. a quick tap. Only a length of 1 or more goes on to the file
        // check.
        if (length == -1) {
            ToastUtils.show(context, R.string.im_record_view_file_error);
        } else if (length == -2) {
            ToastUtils.show(context, R.string.im_record_view_failed);
        } else if (length >= 0 && length < 1) {
            String content = context.getString(R.string.im_record_view_length_error, 1);
            ToastUtils.show(context, content);
        } else {
            String path = getVoiceFile();
            File voiceFile = new File(path);
            // A missing, directory or empty file is reported as a failure and returns before the
            // listener call and the time-label reset.
            if (!voiceFile.exists() || voiceFile.isDirectory() || voiceFile.length() <= 0) {
                ToastUtils.show(context, R.string.im_record_view_failed);
                return;
            }
            if (listener != null) {
                listener.onRecordFinished(getVoiceFile(), length);
            }
        }
        timeText.setText("");
    }

    public void showMoveUpToCancelHint() {
        hintText.setTextColor(context.getResources().getColor(R.color.im_kas_gray));
        hintText.setText(R.string.im_record_view_moveup_to_cancel);
        hintText.setBackgroundColor(Color.TRANSPARENT);
        imageView.setImageResource(R.drawable.im_record_proceed);
    }

    public void showReleaseToCancelHint() {
        hintText.setTextColor(context.getResources().getColor(R.color.im_white));
        hintText.setText(R.string.im_record_view_release_to_cancel);
        hintText.setBackgroundResource(R.drawable.im_record_view_hint_background);
        imageView.setImageResource(R.drawable.im_record_cancel);
    }

    /**
     * Returns the absolute path only for an existing regular file, else an empty string.
     */
    public String getVoiceFile() {
        File f = recorder.getOutputFile();
        if (f != null && f.exists() && !f.isDirectory()) {
            return f.getAbsolutePath();
        }
        return "";
    }

    /**
     * Always returns true so the talk button keeps receiving the rest of the gesture, even when it
     * is disabled and nothing is done. v must be a TextView, since its label switches between the
     * press and release prompts. The listener passed here replaces any earlier one.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, RecordListener listener) {
        if (v.isEnabled()) {
            this.listener = listener;
            TextView btn = (TextView) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Either missing permission rejects the gesture with a toast; no runtime
                    // request is made here.
                    if (!permissionChecker.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
                        touchValid = false;
                        ToastUtils.show(context, R.string.im_permission_audio_denied);
                        break;
                    }
                    if (!permissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        touchValid = false;
                        ToastUtils.show(context, R.string.im_permission_external_storage_denied);
                        break;
                    }

                    // Ignore presses that come within two seconds of the last accepted one
                    long now = System.currentTimeMillis();
                    // Example: a press accepted at 5000 ms and the next down at 6500 ms gives
                    // 1500, not above 2000, so that gesture is ignored and lastPressTime stays at
                    // 5000.
                    if (now - lastPressTime > 2000) {
                        lastPressTime = now;
                        touchValid = true;
                    } else {
                        touchValid = false;
                        break;
                    }

                    v.setPressed(true);
                    startRecording();
                    timeUp = false;
                    btn.setText(R.string.im_chat_voice_release_stop);
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (touchValid) {
                        // Negative y means the finger is above the top edge of the button, since
                        // event coordinates are relative to the touched view.
                        if (event.getY() < 0) {
                            showReleaseToCancelHint();
                        } else {
                            showMoveUpToCancelHint();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (touchValid) {
                        if (event.getY() < 0) {
                            cancelRecording();
                        } else {
                            // If the countdown already finished the take, lifting only resets the
                            // button.
                            if (!timeUp) {
                                finishRecording();
                            }
                        }
                    }
                    // The button is reset even for rejected gestures.
                    v.setPressed(false);
                    btn.setText(R.string.im_chat_voice_press_say);
                    break;
                // Any other action, such as ACTION_CANCEL, is handled like a lift, so an
                // interrupted gesture still cancels or finishes the recording.
                default:
                    if (touchValid) {
                        if (event.getY() < 0) {
                            cancelRecording();
                        } else {
                            if (!timeUp) {
                                finishRecording();
                            }
                        }
                    }
                    v.setPressed(false);
                    btn.setText(R.string.im_chat_voice_press_say);
                    break;
            }
        }
        return true;
    }


    /**
     * Only one countdown runs at a time; a non-null timer means one is already active and nothing
     * new starts.
     */
    private void startTimer() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(30000L, 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed whole seconds, e.g. 27400 ms left gives (30000 - 27400) / 1000 = 2.
                    int time = (int) ((30000L - millisUntilFinished) / 1000L);
                    timeText.setText(context.getString(R.string.im_record_view_record_time_format, time));
                }

                @Override
                public void onFinish() {
                    // Reaching 30 s ends the take as a normal finish, after a toast naming the
                    // limit.
                    ToastUtils.show(context, context.getString(R.string.im_voice_record_max_hint, 30));
                    timeUp = true;
                    finishRecording();
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Cancelling before release stops any recording in progress, and nulling the recorder makes
     * startRecording build a new one if this view is used again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(recorder != null){
            recorder.cancel();
            recorder.release();
            recorder = null;
        }
    }
}
