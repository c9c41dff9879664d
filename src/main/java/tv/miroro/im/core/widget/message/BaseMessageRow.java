/*
 * Base class for one chat message row. A subclass inflates its own layout and fills the shared
 * time, avatar and nickname views. The adapter then calls bindView for each position. bindView
 * stores the message, its position and the adapter, then runs the shared header logic and then the
 * subclass's content logic, so both steps read the same fields. The row reads the previous message
 * through the adapter to decide whether to show a timestamp. It can also ask the adapter to redraw
 * it when its message changes.
 */
package tv.miroro.im.core.widget.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import com.jalvebex.chudian.common.service.H5Service;

import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.athena.model.message.ChatUser2;
import tv.miroro.athena.model.user.IMUserInfo;
import tv.miroro.basis.router.Router;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.util.ImUtils;
import tv.miroro.zues.utils.AppContext;
import tv.miroro.zues.widget.fresco.FrescoSizes.FrescoDefaults;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public abstract class BaseMessageRow extends RelativeLayout {

    public static final int TYPE_TEXT_SENT = 1;

    public static final int TYPE_TEXT_RECEIVE = 2;

    public static final int TYPE_EMOJI_SENT = 3;

    public static final int TYPE_EMOJI_RECEIVE = 4;

    public static final int TYPE_VOICE_SENT = 5;

    public static final int TYPE_VOICE_RECEIVE = 6;

    public static final int TYPE_NOTIFY = 7;

    public static final int TYPE_IMAGE_SENT = 8;

    public static final int TYPE_IMAGE_RECEIVE = 9;

    public static final int TYPE_PLAY_SENT = 10;

    public static final int TYPE_PLAY_RECEIVE = 11;

    protected Context mContext;

    protected ChatMessage mMessage;

    protected int mPosition;

    protected MessageAdapter mAdapter;

    protected TextView mTime;

    protected FrescoThumbnailView mAvatar;

    protected TextView mNickName;

    /**
     * The three fields must be set before setupBaseView runs, because that method reads mPosition
     * and mAdapter to fetch the previous message.
     */
    public final void bindView(ChatMessage message, int position, MessageAdapter adapter) {
        mMessage = message;
        mPosition = position;
        mAdapter = adapter;
        setupBaseView();
        setupCustomView();
    }

    public BaseMessageRow(Context context, int layoutId) {
        super(context);
        this.mContext = context;
        // initView runs inside this constructor, before any subclass field initializer. A subclass
        // field with an initializer would overwrite whatever initView stored in it.
        // setupBaseListeners comes after initView so that mAvatar is already found when the click
        // listener is attached.
        initView(layoutId);
        setupBaseListeners();
    }

    /**
     * layoutId is one of the TYPE_ constants, not a layout resource. The subclass maps it to a
     * layout and must assign mTime, mAvatar and mNickName to get the shared behaviour.
     */
    public abstract void initView(int layoutId);

    public void setupBaseView() {
        if (mMessage != null) {
            if (mTime != null) {
                // The first row always shows its time, because there is no earlier message to
                // compare with.
                if (mPosition == 0) {
                    mTime.setVisibility(View.VISIBLE);
                    mTime.setText(ImUtils.formatChatTime(mMessage.mTime, true));
                } else {
                    int lastPosition = mPosition - 1;
                    ChatMessage lastMessage = mAdapter.getMessage(lastPosition);
                    // The time is hidden only when a previous message exists and
                    // ImUtils.isWithinFiveMinutes accepts the pair. If the adapter returns null,
                    // the time is shown.
                    if (lastMessage != null && ImUtils.isWithinFiveMinutes(lastMessage.mTime, mMessage.mTime)) {
                        mTime.setVisibility(View.GONE);
                    } else {
                        mTime.setVisibility(View.VISIBLE);
                        mTime.setText(ImUtils.formatChatTime(mMessage.mTime, true));
                    }
                }
            }
            if (mNickName != null) {
                mNickName.setVisibility(View.GONE);
            }
            if (mAvatar != null) {
                // Loads the sender's image, with an icon chosen from the conversation type as the
                // placeholder.
                mAvatar.loadViewIfNecessary(mMessage.mFrom.mImage,
                        ImUtils.getIconResByType(mMessage.mConversation), FrescoDefaults.DEFAULT_SIZE,
                        FrescoDefaults.DEFAULT_SIZE);
            }
        }
    }

    public abstract void setupCustomView();

    protected void setupBaseListeners() {
        if (mAvatar != null) {
            // The listener reads mMessage at click time, so it follows whichever message was bound
            // last.
            mAvatar.setOnClickListener(v -> {
                if (mMessage != null) {
                    ChatUser2 chatUser = mMessage.mFrom;
                    IMUserInfo userInfo = ChatSessionCore.getCurrentUser();
                    // The profile opens unless the sender is the logged-in user. With no current
                    // user, or an empty uid, every sender counts as someone else.
                    if ((userInfo == null || AppContext.isEmpty(userInfo.uid) ||
                            !userInfo.uid.equals(chatUser.mId)
                    )) {
                        // Senders that ChatSessionCore marks as a special conversation get no
                        // profile page.
                        if (!ChatSessionCore.isSpecialConversation(chatUser.mId)) {
                            H5Service h5Service = Router.getInstance().get(H5Service.class);
                            if (h5Service != null) {
                                h5Service.openUserPage(mContext, chatUser.mId, (Map) null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws only this message's position when the adapter can find it. A result of -1 from
     * findPosition means it was not found, and the whole list is refreshed instead.
     */
    protected void refreshMessageRowUi() {
        if (mAdapter != null && mMessage != null) {
            int position = mAdapter.findPosition(mMessage);
            if (position != -1) {
                mAdapter.notifyItemChanged(position);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Contract a row relies on: findPosition returns -1 for an absent message, getMessage may
     * return null, and getMessages supplies the list that image rows scan when opening the viewer.
     */
    public static abstract class MessageAdapter<VH extends RecyclerView.ViewHolder>
            extends RecyclerView.Adapter<VH> {

        protected abstract int findPosition(ChatMessage chatMessage);

        protected abstract ChatMessage getMessage(int position);

        protected abstract List<ChatMessage> getMessages();
    }
}
