/*
 * Shows one voice message and drives the shared VoicePlayer from a tap on its bubble. A row knows
 * its voice is the one playing by comparing VoiceBody objects, and it reads the body's mFileState
 * on each bind to dim or brighten the play icon. The player's stop callback posts a refresh, so
 * the row updates on the UI thread when its voice ends, including when another row's tap stops it.
 */
package tv.miroro.im.core.widget.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import tv.miroro.athena.R;
import tv.miroro.athena.model.body.VoiceBody;
import tv.miroro.im.core.util.ImUtils;
import tv.miroro.im.core.util.VoicePlayer;
import tv.miroro.zues.utils.IntentUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * A voice message: its length, a bubble that grows with it, and (received) a dot until it is
 * played. A tap plays it (the downloaded file when there is one, else the URL) or stops it.
 */
public class VoiceMessageRow extends BaseMessageRow {

    private View bubble;
    private ImageView playingView;
    private TextView durationView;
    private View unreadView;
    private boolean isReceive;

    public VoiceMessageRow(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void initView(int layoutId) {
        // Only TYPE_VOICE_RECEIVE counts as received; any other id gets the sent layout.
        isReceive = layoutId == TYPE_VOICE_RECEIVE;
        LayoutInflater.from(mContext).inflate(isReceive ? R.layout.im_item_message_voice_from
                : R.layout.im_item_message_voice_to, this, true);
        mTime = (TextView) findViewById(R.id.tv_time);
        mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
        mNickName = (TextView) findViewById(R.id.tv_nickname);
        bubble = findViewById(R.id.msg_content);
        playingView = (ImageView) findViewById(R.id.iv_voice);
        durationView = (TextView) findViewById(R.id.tv_voice_length);
        unreadView = findViewById(R.id.iv_unread);
        bubble.setOnClickListener(v -> togglePlay());
    }

    private void togglePlay() {
        if (mMessage == null || !(mMessage.mMessageBody instanceof VoiceBody)) {
            return;
        }
        VoiceBody body = (VoiceBody) mMessage.mMessageBody;
        VoicePlayer player = VoicePlayer.getInstance();
        // Identity check: a tap on the voice now playing or loading stops it; any other tap plays
        // this one, which stops the other voice.
        if (player.isPlaying() && player.getCurrentVoice() == body) {
            player.stop();
        } else {
            String local = ImUtils.getVoiceFilePath(mContext, body.mRemoteUrl);
            // Falls back to the remote URL when there is no local path or the file isn't there.
            String source = !local.isEmpty() && new File(local).exists() ? local : body.mRemoteUrl;
            player.play(body, source, voice -> post(this::refreshMessageRowUi));
            // Marked at the tap, before playback starts, so the dot goes even if loading fails.
            mMessage.mListened = true;
        }
        refreshMessageRowUi();
    }

    @Override
    public void setupCustomView() {
        if (mMessage == null || !(mMessage.mMessageBody instanceof VoiceBody)) {
            return;
        }
        VoiceBody body = (VoiceBody) mMessage.mMessageBody;
        durationView.setText(ImUtils.formatVoiceDuration(mContext, body.mDuration));
        // 70 dp for a second, up to 200 dp at a minute
        int seconds = Math.max(1, Math.min(body.mDuration, 60));
        ViewGroup.LayoutParams params = bubble.getLayoutParams();
        params.width = IntentUtils.dpToPx(mContext, 70 + (130f * (seconds - 1) / 59));
        bubble.setLayoutParams(params);
        // Full opacity only while playing; loading and idle both show at half.
        playingView.setAlpha(body.mFileState == VoicePlayer.STATE_PLAYING ? 1f : 0.5f);
        if (unreadView != null) {
            unreadView.setVisibility(isReceive && !mMessage.mListened ? View.VISIBLE : View.GONE);
        }
    }
}
