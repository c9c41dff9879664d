/*
 * Builds the app's ChatMessage from IM client messages, and IM messages from ChatMessage or raw
 * values for sending. Most factories branch on whether the sender is the local user. One helper
 * pair fixes the direction and puts the local user's conversation on one side, then the other
 * side, the conversation key and the body are filled in. applyMessageMeta runs last, so its id,
 * time, new flag and chat type override values set earlier. Outgoing images round-trip their local
 * id through the IM message's extra info.
 */
package tv.miroro.athena.model.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.UUID;

import tv.miroro.athena.model.StatusListener;
import tv.miroro.athena.model.body.EmojiBody;
import tv.miroro.athena.model.body.ImageBody;
import tv.miroro.athena.model.body.MessageBody;
import tv.miroro.athena.model.body.OrderBody;
import tv.miroro.athena.model.body.TextBody;
import tv.miroro.athena.model.body.VoiceBody;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateAudioChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateImageChatMessage;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessage;
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessage;
import tv.miroro.im.client.user.ImUser;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.util.ImUtils;
import tv.miroro.zues.utils.AppContext;

public class ChatMessage implements Serializable {

    private static final long serialVersionUID = 1993912953473694145L;

    public long _id = -1;
    public long mMsgId = -1;
    public String mConversation;
    public int mMsgType;
    public int mMsgDirect;
    public long mTime;
    public ChatUser2 mFrom;
    public ChatUser2 mTo;
    public boolean mListened;
    public boolean misNew;
    public MessageBody mMessageBody;
    public int mChatType;
    public String mLocalId;

    /**
     * Held weakly so a message does not keep its listener alive. Being transient, it is null after
     * deserialization, so getListener then returns null.
     */
    private transient WeakReference<StatusListener> listenerRef;

    @Nullable
    public StatusListener getListener() {
        if (listenerRef != null) {
            return listenerRef.get();
        }
        return null;
    }

    public synchronized void setListener(StatusListener listener) {
        // A null argument is ignored, so passing null never clears an existing listener; the old
        // reference is only replaced by a new one.
        if (listener != null) {
            if (listenerRef != null) {
                listenerRef.clear();
                listenerRef = null;
            }
            listenerRef = new WeakReference<>(listener);
        }
    }

    /**
     * mTime starts as now but most factories overwrite it from the IM message; mMsgId stays -1
     * until a factory assigns one.
     */
    public ChatMessage(int type) {
        this.mMsgType = type;
        this.mTime = System.currentTimeMillis();
        mListened = false;
        misNew = false;
        mChatType = 0;
        mLocalId = "";
    }

    // maps the IM target type (1 = user, 4 = gamemate) to the local chat type
    private static int toChatType(int targetType) {
        // Worked example: target 4 gives chat type 2, target 1 gives 1, and anything else (e.g. 3)
        // gives 0.
        int chatType = 0;
        if (targetType == 1) {
            chatType = 1;
        } else if (targetType == 4) {
            chatType = 2;
        }
        return chatType;
    }

    /**
     * Used when the local user is the sender: direction 1, with mFrom set to the local user's
     * conversation; callers then fill mTo and mConversation from the recipient.
     */
    private static ChatMessage createIncomingMessage(int type) {
        ChatMessage vo = new ChatMessage(type);
        vo.mMsgDirect = 1;
        vo.mFrom = ChatSessionCore.getInstance().getSelfConversation();
        return vo;
    }

    /**
     * Used when another user is the sender: direction 2, with mTo set to the local user's
     * conversation; callers then fill mFrom and mConversation from that sender.
     */
    private static ChatMessage createOutgoingMessage(int type) {
        ChatMessage vo = new ChatMessage(type);
        vo.mMsgDirect = 2;
        vo.mTo = ChatSessionCore.getInstance().getSelfConversation();
        return vo;
    }

    /**
     * Looks up the conversation by uid and writes the IM user's avatar, nickname and gender onto
     * the returned object itself, rather than onto a copy made here.
     */
    private static ChatUser toChatUser(ImUser imUser) {
        ChatUser chatUser = ChatSessionCore.getInstance().getConversation(String.valueOf(imUser.getUid()));
        chatUser.mImage = imUser.getAvatar();
        chatUser.mName = imUser.getNickname();
        chatUser.mGender = imUser.getGender();
        return chatUser;
    }

    /**
     * Must run after the direction-specific setup, because it replaces mChatType with the value
     * derived from the message's target type.
     */
    private static void applyMessageMeta(ChatMessage cm, ImUserChatMessage msg) {
        cm.misNew = msg.isNew();
        cm.mMsgId = msg.getId();
        // A created time of 0 is treated as unknown and replaced by the current time.
        if (msg.getCreatedTime() != 0) {
            cm.mTime = msg.getCreatedTime();
        } else {
            cm.mTime = System.currentTimeMillis();
        }
        cm.mChatType = toChatType(msg.getTargetType());
    }

    /**
     * Always built with the other party as sender; the body is a TextBody holding the order title
     * rather than an OrderBody.
     */
    public static ChatMessage createMsgFromGamemateOrder(ImGamemateOrderNotifyMessage msg, int type) {
        ChatMessage cm = ChatMessage.createOutgoingMessage(type);
        TextBody body = new TextBody(msg.getOrderInfo().getTitle());
        cm.mMessageBody = body;

        cm.mFrom = toChatUser(msg.getUser());
        cm.mConversation = String.valueOf(msg.getUser().getUid());
        cm.mChatType = toChatType(msg.getTargetType());
        // The id is random, so building the same notification twice gives two different ids.
        cm.mMsgId = Math.abs(UUID.randomUUID().toString().hashCode());
        // Taken as is, with no zero check, unlike applyMessageMeta.
        cm.mTime = msg.getCreatedTime();

        return cm;
    }

    /**
     * The caller's type is kept as the message type; the sender branch decides the direction and
     * the conversation key.
     */
    public static ChatMessage createTextMessage(@NonNull ImUserTextChatMessage msg, int type) {
        ChatMessage cm;
        // When this returns true, the conversation key is the recipient uid; otherwise it is the
        // sender uid. Either way the conversation is keyed by the remote party.
        if (ImUtils.updateSelfUserInfo(msg)) {
            cm = ChatMessage.createIncomingMessage(type);

            cm.mConversation = String.valueOf(msg.getToUid());
            cm.mTo = ChatSessionCore.getInstance().getConversation(String.valueOf(msg.getToUid()));
        } else {
            cm = ChatMessage.createOutgoingMessage(type);

            cm.mFrom = toChatUser(msg.getUser());
            cm.mConversation = String.valueOf(msg.getUser().getUid());
        }

        // Overwritten by applyMessageMeta below, so the final chat type comes from the message's
        // target type.
        cm.mChatType = 1;

        TextBody body = new TextBody(msg.getContent());
        cm.mMessageBody = body;

        applyMessageMeta(cm,msg);

        return cm;
    }

    /**
     * Message type is fixed at 2 here; the type string parameter goes into the emoji body, not
     * into mMsgType.
     */
    public static ChatMessage createEmojiMessage(@NonNull ImUserTextChatMessage msg,String type,String resultId) {
        ChatMessage cm;
        if (ImUtils.updateSelfUserInfo(msg)) {
            cm = ChatMessage.createIncomingMessage(2);

            cm.mConversation = String.valueOf(msg.getToUid());
            cm.mTo = ChatSessionCore.getInstance().getConversation(String.valueOf(msg.getToUid()));
        } else {
            cm = ChatMessage.createOutgoingMessage(2);

            cm.mFrom = toChatUser(msg.getUser());
            cm.mConversation = String.valueOf(msg.getUser().getUid());
        }

        cm.mChatType = 1;

        EmojiBody body = new EmojiBody();
        body.mResultId = resultId;
        body.mText = msg.getContent();
        body.mType = type;
        cm.mMessageBody = body;

        applyMessageMeta(cm,msg);

        return cm;
    }

    /**
     * Builds an IM gamemate text message from the local user to toUid, ready for sending; target
     * type 4 is the value toChatType maps to chat type 2.
     */
    public static ImMessage createGamemateTextMessage(String content, String toUid, String extraInfo) {
        ImGamemateTextChatMessage imMessage = new ImGamemateTextChatMessage();
        imMessage.setUser(ChatSessionCore.getInstance().getSelfUser());
        imMessage.setToUid(AppContext.toLong(toUid));
        imMessage.setContent(content);
        // Extra info is attached only when non-empty, so an empty string leaves the field unset.
        if(!AppContext.isEmpty(extraInfo)) {
            imMessage.setExtraInfo(extraInfo);
        }
        imMessage.setTargetType(4);

        return imMessage;
    }

    /**
     * Voice messages use type 3. A message sent by the local user counts as already listened,
     * while one received from another user starts as not listened.
     */
    public static ChatMessage createVoiceMessage(@NonNull ImUserAudioChatMessage msg) {
        ChatMessage cm;
        if (ImUtils.updateSelfUserInfo(msg)) {
            cm = ChatMessage.createIncomingMessage(3);

            cm.mConversation = String.valueOf(msg.getToUid());
            cm.mTo = ChatSessionCore.getInstance().getConversation(String.valueOf(msg.getToUid()));
            cm.mListened = true;
        } else {
            cm = ChatMessage.createOutgoingMessage(3);

            cm.mFrom = toChatUser(msg.getUser());
            cm.mConversation = String.valueOf(msg.getUser().getUid());
            cm.mListened = false;
        }

        cm.mChatType = 1;

        VoiceBody body = new VoiceBody(msg.getUrl(), msg.getDuration());
        cm.mMessageBody = body;

        applyMessageMeta(cm,msg);

        return cm;
    }

    public static ImMessage createGamemateVoiceSendMessage(String url, int length, String uid) {
        ImGamemateAudioChatMessage message = new ImGamemateAudioChatMessage();
        message.setUser(ChatSessionCore.getInstance().getSelfUser());
        message.setToUid(AppContext.toLong(uid));
        message.setUrl(url);
        message.setDuration(length);
        message.setTargetType(4);

        return message;
    }

    /**
     * Handles an image sent by another user: the remote URLs are already present, so the state is
     * set to 2 directly, the local path is empty and there is no local id.
     */
    public static ChatMessage createImageReceiveMessage(@NonNull ImUserImageChatMessage msg) {
        ChatMessage cm = ChatMessage.createOutgoingMessage(4);

        cm.mChatType = 1;
        cm.mConversation = String.valueOf(msg.getUser().getUid());
        cm.mFrom = toChatUser(msg.getUser());

        ImageBody body = new ImageBody();
        body.mOriginUrl = msg.getPicture();
        body.mNormalUrl = msg.getNormal();
        body.mThumbnailUrl = msg.getThumbnail();
        body.mWidth = msg.getWidth();
        body.mHeight = msg.getHeight();
        body.mLocalPath = "";
        body.mState = 2;
        cm.mMessageBody = body;

        cm.mLocalId = "";

        applyMessageMeta(cm,msg);

        return cm;
    }

    /**
     * Handles the server echo of an image the local user sent; mLocalId taken from extra info lets
     * it be related to the pending message built by the MediaBean overload below.
     */
    public static ChatMessage createImageSendMessage(@NonNull ImUserImageChatMessage msg) {
        ChatMessage cm = ChatMessage.createIncomingMessage(4);

        cm.mChatType = 1;
        cm.mConversation = String.valueOf(msg.getToUid());
        cm.mTo = ChatSessionCore.getInstance().getConversation(String.valueOf(msg.getToUid()));

        ImageBody body = new ImageBody();
        body.mOriginUrl = msg.getPicture();
        body.mNormalUrl = msg.getNormal();
        body.mThumbnailUrl = msg.getThumbnail();
        body.mWidth = msg.getWidth();
        body.mHeight = msg.getHeight();
        body.mState = 2;
        cm.mMessageBody = body;

        cm.mLocalId = msg.getExtraInfo();//本地id通过extroInfo传递

        applyMessageMeta(cm,msg);

        return cm;
    }

    /**
     * Builds the IM message to send for a pending image. Chat type 2 gives a gamemate message with
     * target 4, chat type 1 gives a user message with target 1, and any other value returns null.
     */
    public static ImMessage createImageSendMessage(ChatMessage cm) {
        ImUserImageChatMessage msg = null;

        if (cm.mChatType == 2) {
            msg = new ImGamemateImageChatMessage();
            msg.setTargetType(4);
        } else if (cm.mChatType == 1) {
            msg = new ImUserImageChatMessage();
            msg.setTargetType(1);
        }
        if (msg != null) {
            msg.setUser(ChatSessionCore.getInstance().getSelfUser());

            msg.setToUid(AppContext.toLong(cm.mTo.mId));
            // Requires mTo to be set and the body to be an ImageBody; any other body type throws
            // ClassCastException on this cast. Only the origin URL, size, local id and cas are
            // sent.
            ImageBody body = (ImageBody) cm.mMessageBody;
            msg.setPicture(body.mOriginUrl);
            msg.setWidth(body.mWidth);
            msg.setHeight(body.mHeight);
            msg.setExtraInfo(cm.mLocalId);
            msg.setCas(body.mCas);
        }

        return msg;
    }

    /**
     * Creates the local pending entry for an image picked from the gallery: state 1, only a local
     * path and no remote URLs yet.
     */
    public static ChatMessage createImageSendMessage(String conversation,MediaBean item,String cas,int targetType) {
        ChatMessage cm = ChatMessage.createIncomingMessage(4);
        cm.mChatType = 1;
        cm.mConversation = conversation;
        cm.mFrom = ChatSessionCore.getInstance().getSelfConversation();
        cm.mTo = ChatSessionCore.getInstance().getConversation(conversation);
        cm.misNew = false;
        cm.mTime = System.currentTimeMillis();

        ImageBody body = new ImageBody();
        body.mWidth = item.getWidth();
        body.mHeight = item.getHeight();
        body.mLocalPath = item.getOriginalPath();
        body.mState = 1;
        body.mCas = cas;
        cm.mMessageBody = body;

        // The same generated number becomes both mMsgId and mLocalId, and the local id later
        // travels to the server in the extra info.
        int localId = ImUtils.generateMessageId(ChatSessionCore.getCurrentUser().uid, conversation, item.getOriginalPath());
        cm.mMsgId = localId;
        cm.mLocalId = String.valueOf(localId);
        // Replaces the chat type 1 set above, so the caller's targetType decides which branch of
        // the ChatMessage overload is used when sending.
        cm.mChatType = targetType;

        return cm;
    }

    /**
     * Builds a message of type 6 with an OrderBody for an order notification. The sender check
     * uses syncSelfUser on the message's user instead of updateSelfUserInfo.
     */
    public static ChatMessage createPlayMsg(ImGamemateOrderNotifyMessage msg) {
        ChatMessage cm;
        if (ImUtils.syncSelfUser(msg.getUser())) {
            cm = ChatMessage.createIncomingMessage(6);

            cm.mConversation = String.valueOf(msg.getToUid());
            cm.mTo = ChatSessionCore.getInstance().getConversation(String.valueOf(msg.getToUid()));
        } else {
            cm = ChatMessage.createOutgoingMessage(6);

            cm.mFrom = toChatUser(msg.getUser());
            cm.mConversation = String.valueOf(msg.getUser().getUid());
        }

        cm.mChatType = 1;

        OrderBody body = new OrderBody();
        body.orderInfo = msg.getOrderInfo();
        cm.mMessageBody = body;

        if (msg.getCreatedTime() != 0) {
            cm.mTime = msg.getCreatedTime();
        } else {
            cm.mTime = System.currentTimeMillis();
        }

        String target;
        // The id hashes sender uid, "_", recipient uid and the current millis, e.g. "5_9" followed
        // by the millis. The same notification built at a different millisecond therefore gets a
        // different id.
        target = msg.getUser().getUid() + "_" + msg.getToUid();
        target += System.currentTimeMillis();
        cm.mMsgId = Math.abs(target.hashCode());

        // Replaces the 1 set above with the value derived from the message's target type.
        cm.mChatType = toChatType(msg.getTargetType());

        return cm;
    }

    /**
     * Replaces mTo with the conversation for receiverId and returns this, so it can be chained
     * after a factory call.
     */
    public ChatMessage setReceiver(String receiverId) {
        this.mTo = ChatSessionCore.getInstance().getConversation(receiverId);
        return this;
    }
}
