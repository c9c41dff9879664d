/*
 * Inflates one of three layouts by row type, wires a long press on the text to an RxBus post, and
 * on each bind shows the message's text with emoji. isReceive is set when the layout is chosen and
 * read later by the long press handler.
 */
package tv.miroro.im.core.widget.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.model.body.TextBody;
import tv.miroro.athena.model.payload.TextPayload;
import tv.miroro.hermes.view.CSEmojiTextView;
import tv.miroro.zues.event.RxBus;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * A text message (emoji drawn as images), sent or received, or a system notice (TYPE_NOTIFY:
 * centred, no avatar). A long press on the text posts TextPayload(1 for a sent, 2 for a received
 * message; data = the text view, text = the author's id), which opens the copy menu.
 */
public class TextMessageRow extends BaseMessageRow {

    private CSEmojiTextView contentView;
    private boolean isReceive;

    public TextMessageRow(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void initView(int layoutId) {
        // Any layoutId other than the two text types, TYPE_NOTIFY included, gets the notice layout
        // and counts as received.
        int view;
        if (layoutId == TYPE_TEXT_RECEIVE) {
            view = R.layout.im_item_message_text_from;
            isReceive = true;
        } else if (layoutId == TYPE_TEXT_SENT) {
            view = R.layout.im_item_message_text_to;
            isReceive = false;
        } else {
            view = R.layout.im_item_message_notify;
            isReceive = true;
        }
        LayoutInflater.from(mContext).inflate(view, this, true);
        mTime = (TextView) findViewById(R.id.tv_time);
        mAvatar = (FrescoThumbnailView) findViewById(R.id.msg_image);
        mNickName = (TextView) findViewById(R.id.tv_nickname);
        contentView = (CSEmojiTextView) findViewById(R.id.msg_content);
        if (layoutId != TYPE_NOTIFY) {
            contentView.setOnLongClickListener(v -> {
                if (mMessage != null) {
                    // The author is "" when the message has no sender.
                    String author = mMessage.mFrom != null ? mMessage.mFrom.mId : "";
                    RxBus.post(new TextPayload(isReceive ? 2 : 1, contentView, author));
                }
                // Returning true consumes the press, so no click follows it.
                return true;
            });
        }
    }

    @Override
    public void setupCustomView() {
        // A null message leaves the views showing whatever they held before.
        if (mMessage == null) {
            return;
        }
        // A body that isn't a TextBody shows as empty text.
        String text = mMessage.mMessageBody instanceof TextBody ? ((TextBody) mMessage.mMessageBody).mText : "";
        contentView.setText("");
        contentView.setEmojiText(text);
        // Checked because a layout without R.id.msg_image leaves mAvatar null.
        if (mAvatar != null) {
            mAvatar.setVisibility(View.VISIBLE);
        }
    }
}
