/*
 * Walks one batch in order; live status messages go to their listener during the walk, and the
 * rest are sorted into lists. The message listener is then called up to three times: single chat,
 * mic room, then the map keyed by targetType, whose LinkedHashMap keeps types in first-seen order.
 * Empty outputs are not delivered, and listener calls are not wrapped in try, so a throwing
 * listener stops the later deliveries.
 */
package tv.miroro.im.client.message.dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessageProcessor;
import tv.miroro.im.client.message.category.login.ImLoginReplyMessageProcessor;
import tv.miroro.im.client.message.category.login.ImLogoutMessageProcessor;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessage;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessage;
import tv.miroro.im.client.message.category.mic.content.ImMicRoomContentMessage;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;

/**
 * Hands each decoded batch on: a message whose type has a processor (login reply, logout,
 * heartbeat) goes to it; live status messages go to the live status listener; the rest go to the
 * message listener, grouped by targetType, with user chat (targetType 1) and mic room messages
 * also handed on by themselves.
 */
public final class ImMessageDispatcher {

	private static final Map<String, MessageProcessor> PROCESSORS = new HashMap<>();

	static {
		register(new ImLoginReplyMessageProcessor());
		register(new ImLogoutMessageProcessor());
		register(new ImClientHeartbeatMessageProcessor());
	}

	private ImMessageDispatcher() {
	}

	private static void register(MessageProcessor processor) {
		for (String type : processor.getSupportedTypes()) {
			PROCESSORS.put(type, processor);
		}
	}

	public static void dispatch(List<ImMessage> messages) {
		Map<Integer, List<ImMessage>> byTargetType = new LinkedHashMap<>();
		List<ImMessage> singleChat = new ArrayList<>();
		List<ImMessage> micRoom = new ArrayList<>();

		for (ImMessage message : messages) {
			MessageProcessor processor = PROCESSORS.get(message.getType());
			if (processor != null) {
				try {
					// A failing processor is logged and skipped so the rest of the batch is still
					// delivered; processed messages never reach the listeners.
					processor.process(message);
				} catch (Exception e) {
					ClientConfig.getLogger().error("[ImMessageDispatcher] process error: " + message, e);
				}
				continue;
			}
			if (message instanceof ImUserLiveStatusMessage) {
				ClientConfig.getUserLiveStatusListener().onLiveStatusChanged((ImUserLiveStatusMessage) message);
				continue;
			}
			if (message instanceof ImMicRoomContentMessage || message instanceof ImMicRoomGiftMessage
					|| message instanceof ImMicRoomApplyNotifyMessage) {
				// Mic room types are matched by instanceof, so subclasses count; such a message
				// goes to micRoom, not singleChat, even with targetType 1, and still joins its
				// targetType group below.
				micRoom.add(message);
			} else if (message.getTargetType() == 1) {
				singleChat.add(message);
			}
			List<ImMessage> group = byTargetType.get(message.getTargetType());
			if (group == null) {
				group = new ArrayList<>();
				byTargetType.put(message.getTargetType(), group);
			}
			group.add(message);
		}

		// Example: a login reply, two targetType 1 text chats and one mic content message with
		// targetType 3 give the reply to its processor, then singleChat of 2, micRoom of 1 and the
		// map {1: two chats, 3: one}.
		if (!singleChat.isEmpty()) {
			ClientConfig.getMessageListener().onSingleChatMessageReceived(singleChat);
		}
		if (!micRoom.isEmpty()) {
			ClientConfig.getMessageListener().onMicRoomMessageReceived(micRoom);
		}
		if (!byTargetType.isEmpty()) {
			ClientConfig.getMessageListener().onMessageReceived(byTargetType);
		}
	}
}
