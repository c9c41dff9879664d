/*
 * Shows an emoji message as an animated image inside a received or sent bubble. initView picks the
 * layout from the row type and records the direction. setupCustomView asks EmojiManager for
 * drawables matching the body's text. For type "2" bodies the outcome is cached on the body
 * through mState, so rebinding replays stored drawable ids instead of loading again. A finish
 * callback moves the body to its final state and posts an event on RxBus.
 */
package tv.miroro.im.core.widget.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.body.EmojiBody;
import tv.miroro.athena.model.payload.Payload;
import tv.miroro.hermes.EmojiManager;
import tv.miroro.zues.event.RxBus;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

@SuppressLint("ViewConstructor")
public class EmojiMessageRow extends BaseMessageRow {

    private FrescoThumbnailView emojiView;

    private View contentLayout;

    /**
     * Set in initView while the super constructor runs; it has no initializer, so that value
     * survives.
     */
    private boolean isReceive;

    public EmojiMessageRow(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void initView(int layoutId) {
        // Any layoutId other than the two emoji types inflates nothing and leaves every view null.
        int view = -1;
        if (layoutId == TYPE_EMOJI_RECEIVE) {
            view = R.layout.im_item_message_emoji_from;
            isReceive = true;
        } else if (layoutId == TYPE_EMOJI_SENT) {
            view = R.layout.im_item_message_emoji_to;
            isReceive = false;
        }

        if (view != -1) {
            LayoutInflater.from(mContext).inflate(view, this, true);

            mTime = (TextView) findViewById(R.id.tv_time);
            mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
            mNickName = (TextView) findViewById(R.id.tv_nickname);

            emojiView = (FrescoThumbnailView) findViewById(R.id.msg_content);
            emojiView.setAnim(true);
            contentLayout = findViewById(R.id.ll_content);
        }
    }

    @Override
    public void setupCustomView() {
        if (mMessage != null) {
            // The row must only be bound to messages whose body is an EmojiBody, since the body is
            // cast directly.
            EmojiBody body = (EmojiBody) mMessage.mMessageBody;
            contentLayout.setVisibility(View.VISIBLE);
            mAvatar.setVisibility(View.VISIBLE);

            String type = body.mType;
            // Only types "1" and "2" are drawn. An empty or any other type leaves emojiView as it
            // is.
            if (!AppContext.isEmpty(type) && (type.equals("1") || type.equals("2"))) {
                if (type.equals("2")) {
                    // State 0 means nothing has been loaded yet. The branch below moves it to 1 on
                    // success or 2 on failure, and later binds only replay the stored ids.
                    if (body.mState == 0) {
                        EmojiManager.EmojiCallback callback = null;
                        // Without a result id no callback is passed, so nothing in this row moves
                        // the state on from 1 to 2.
                        if (!AppContext.isEmpty(body.mResultId)) {
                            callback = new EmojiManager.EmojiCallback() {
                                @Override
                                public void onFinish() {
                                    // Setting state 2 and posting payload 14 lets a later bind
                                    // show mResultDrawableId instead of the first drawable.
                                    body.mState = 2;
                                    RxBus.post(new Payload(14, null));
                                }
                            };
                        }
                        // result[0] is shown now and result[1] is kept for the finished state. A
                        // null result means EmojiManager could not resolve the text.
                        int[] result = EmojiManager.getInstance().loadEmoji(mContext, body.mText, body
                                .mResultId, callback, isReceive);
                        if (result != null) {
                            emojiView.loadResource(result[0]);
                            body.mState = 1;
                            body.mResultDrawableId = result[1];
                            body.mDrawableId = result[0];
                        } else {
                            // On failure both stored ids point at the unsupported-emoji image, so
                            // every later bind shows it too.
                            body.mState = 2;
                            body.mResultDrawableId = R.drawable.im_unsupport_emoji;
                            body.mDrawableId = R.drawable.im_unsupport_emoji;
                            emojiView.loadResource(R.drawable.im_unsupport_emoji);
                        }
                    } else if (body.mState == 1) {
                        emojiView.loadResource(body.mDrawableId);
                    } else if (body.mState == 2) {
                        emojiView.loadResource(body.mResultDrawableId);
                    }
                } else {
                    // Type "1" keeps no state on the body and asks EmojiManager again on each
                    // bind, with no callback.
                    int[] result = EmojiManager.getInstance().loadEmoji(mContext, body.mText, body.mResultId, null,
                            isReceive);
                    if (result != null) {
                        emojiView.loadResource(result[0]);
                    } else {
                        emojiView.loadResource(R.drawable.im_unsupport_emoji);
                    }
                }
            }
        }
    }
}
