/*
 * Receives the results of a message sync: ImMessage lists that were loaded or removed, ChatMessage
 * lists grouped under string keys, user live-status changes, and start and finish signals. The
 * interface itself imposes no call order.
 */
package tv.miroro.im.core.bridge.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;

public interface ImSyncListener {

    void onStart();

    void onMessagesLoaded(List<ImMessage> messages);

    void onGroupedMessagesLoaded(Map<String, ArrayList<ChatMessage>> massLoadingMessages);

    void onLiveStatusChanged(ImUserLiveStatusMessage message);

    void onFinish();

    void onMessagesRemoved(List<ImMessage> messages);

}
