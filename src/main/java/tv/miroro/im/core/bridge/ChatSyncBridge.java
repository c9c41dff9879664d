/*
 * Receives the IM core's sync callbacks and sends each loaded message, by type, to the matching
 * ChatSessionCore converter, which fills one map of chat messages per conversation; the map is
 * then handed to RxBus. Every post goes through announce, so subscribers always get events on the
 * main thread and in announce order. The start, finish and removal callbacks do nothing.
 */
package tv.miroro.im.core.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.athena.model.payload.Payload;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessage;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessage;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;
import tv.miroro.im.core.ChatSessionCore;
import tv.miroro.im.core.bridge.listener.ImSyncListener;
import tv.miroro.zues.event.RxBus;

/**
 * The app's chat listener (ChatConfig.chatListener): one-to-one chat messages (targetType 1) are
 * turned into chat messages by conversation and announced on RxBus as Payload(13, map), like the
 * chat store does for play chats; a user's online change is announced as Payload(11) (the
 * conversation list changed). Mic room messages have no screen in the app and are dropped.
 */
public class ChatSyncBridge implements ImSyncListener {
    /**
     * Bound to the main looper, so RxBus.post runs on the UI thread whatever thread the callbacks
     * arrive on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onStart() {
    }

    @Override
    public void onMessagesLoaded(List<ImMessage> messages) {
        // Built fresh for each batch; the converters add into it, so one batch yields at most one
        // payload.
        Map<String, ArrayList<ChatMessage>> byConversation = new HashMap<>();
        for (ImMessage message : messages) {
            if (message instanceof ImUserTextChatMessage) {
                ChatSessionCore.convertTextMessage((ImUserTextChatMessage) message, byConversation);
            } else if (message instanceof ImUserAudioChatMessage) {
                ChatSessionCore.convertAudioMessage((ImUserAudioChatMessage) message, byConversation);
            } else if (message instanceof ImUserImageChatMessage) {
                ChatSessionCore.convertImageMessage((ImUserImageChatMessage) message, byConversation);
            } else if (message instanceof ImUserUnSupportChatMessage) {
                ChatSessionCore.convertUnsupportedMessage((ImUserUnSupportChatMessage) message, byConversation);
            } else if (message instanceof ImChatBarrierMessage) {
                ChatSessionCore.convertBarrierMessage((ImChatBarrierMessage) message, byConversation);
            }
        }
        // An empty batch, or one holding only types not matched above (such as a live status
        // message), posts nothing.
        if (!byConversation.isEmpty()) {
            announce(new Payload(13, byConversation));
        }
    }

    @Override
    public void onGroupedMessagesLoaded(Map<String, ArrayList<ChatMessage>> massLoadingMessages) {
        // Passed on as it is, with no emptiness check, unlike onMessagesLoaded.
        announce(new Payload(13, massLoadingMessages));
    }

    @Override
    public void onLiveStatusChanged(ImUserLiveStatusMessage message) {
        // Only the fact of a change is announced; the message itself is not passed on.
        announce(new Payload(11, null));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onMessagesRemoved(List<ImMessage> messages) {
    }

    private void announce(Object event) {
        // Posting through the handler defers each event to the main queue even when already on the
        // main thread, which keeps events in the order they were announced.
        mainHandler.post(() -> RxBus.post(event));
    }
}
