/*
 * A message can reach this listener twice in one batch: once in its single-chat or mic-room list
 * and again inside the map keyed by targetType, so handlers should not count both.
 */
package tv.miroro.im.client.app;

import java.util.List;
import java.util.Map;

import tv.miroro.im.client.message.ImMessage;

/**
 * Receives the messages no processor consumed. onMessageReceived gets every batch grouped by
 * targetType; user chat messages (targetType 1) also go to onSingleChatMessageReceived and mic
 * room messages to onMicRoomMessageReceived.
 */
public interface AppImMessageListener {
	void onMessageReceived(Map<Integer, List<ImMessage>> messageTypeWithMessages);

	void onSingleChatMessageReceived(List<ImMessage> imMessages);

	void onMicRoomMessageReceived(List<ImMessage> imMessages);
}
