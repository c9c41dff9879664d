/*
 * Receives the results of an update pass: newly loaded ImMessage lists, merged ChatMessage lists
 * grouped under string keys, a single changed ChatUser or room ChatMessage, and start and finish
 * signals.
 */
package tv.miroro.im.core.bridge.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.miroro.athena.model.message.ChatMessage;
import tv.miroro.athena.model.message.ChatUser;
import tv.miroro.im.client.message.ImMessage;

public interface ImUpdateListener {
    void onStart();

    void onMessagesLoaded(List<ImMessage> newMessages);

    void onGroupedMessagesLoaded(Map<String, ArrayList<ChatMessage>> mergedMessages);

    void onUserUpdated(ChatUser newConver);

    void onRoomUpdated(ChatMessage newConver);

    void onFinish();

}
