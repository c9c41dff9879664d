/*
 * Maps the type string of an incoming JSON message to the deserializer that builds its ImMessage.
 * The static initializer fills the table once and the code only reads it afterwards, so every
 * message of a type shares one deserializer instance. RawMessageParser calls get with each
 * element's type and targetType. For unregistered types, get falls back to one shared
 * unsupported-message deserializer in two targetType cases and otherwise returns null, which the
 * parser logs and skips.
 */
package tv.miroro.im.client.message.deserializer;

import java.util.HashMap;

import tv.miroro.im.client.message.category.barrier.ImChatBarrierMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserAssistantChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserShareChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserTencentChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.ImUserUnSupportChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.notify.ImQqverifyNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.chat.notify.ImUserChatNotifyClearMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateAudioChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateImageChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.chat.ImGamemateTextChatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.notify.ImGamamateChatNotifyClearMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.notify.ImGamemateSystemNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.heartbeat.ImClientHeartbeatMessageJsonDeserializer;
import tv.miroro.im.client.message.category.login.ImLoginReplyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.login.ImLogoutMessageJsonDeserializer;
import tv.miroro.im.client.message.category.mic.ImMicRoomGiftMessageJsonDeserializer;
import tv.miroro.im.client.message.category.mic.apply.ImMicRoomApplyNotifyMessageJsonDeserializer;
import tv.miroro.im.client.message.category.mic.content.ImMicRoomContentMessageJsonDeserializer;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessageJsonDeserializer;

public final class DeserializerRegistry {	
	/**
	 * The single fallback instance that get returns for unregistered types when targetType allows
	 * it. It is not stored in the map.
	 */
	private static final ImUserUnSupportChatMessageJsonDeserializer unsupportedDeserializer;	
	/**
	 * Keys are the exact values of the JSON type field and are matched case-sensitively. A second
	 * put with the same key would replace the earlier deserializer.
	 */
	private static final HashMap<String, ImMessageDeserializer> deserializers;	
	static {
		unsupportedDeserializer = new ImUserUnSupportChatMessageJsonDeserializer();
		deserializers = new HashMap<String, ImMessageDeserializer>();
		deserializers.put("ImLoginReplyMessage", new ImLoginReplyMessageJsonDeserializer());
		deserializers.put("ImUserTextChatMessage", new ImUserTextChatMessageJsonDeserializer());
		deserializers.put("ImUserAudioChatMessage", new ImUserAudioChatMessageJsonDeserializer());
		deserializers.put("ImUserImageChatMessage", new ImUserImageChatMessageJsonDeserializer());
		deserializers.put("ImUserShareChatMessage", new ImUserShareChatMessageJsonDeserializer());
		deserializers.put("ImUserChatNotifyClearMessage", new ImUserChatNotifyClearMessageJsonDeserializer());
		deserializers.put("ImUserLiveStatusMessage", new ImUserLiveStatusMessageJsonDeserializer());
		deserializers.put("ImUserAssistantChatMessage", new ImUserAssistantChatMessageJsonDeserializer());
		deserializers.put("ImUserTencentChatMessage", new ImUserTencentChatMessageJsonDeserializer());
		deserializers.put("ImClientHeartbeatMessage", new ImClientHeartbeatMessageJsonDeserializer());
		deserializers.put("ImChatBarrierMessage", new ImChatBarrierMessageJsonDeserializer());
		deserializers.put("ImLogoutMessage", new ImLogoutMessageJsonDeserializer());
		// The key is the type name that arrives in the JSON and need not match the deserializer
		// class name. Incoming messages must carry exactly this string.
		deserializers.put("ImMicGiftMessage", new ImMicRoomGiftMessageJsonDeserializer());
		deserializers.put("ImMicRoomContentMessage", new ImMicRoomContentMessageJsonDeserializer());
		deserializers.put("ImMicRoomApplyNotifyMessage", new ImMicRoomApplyNotifyMessageJsonDeserializer());
		deserializers.put("ImQqverifyNotifyMessage", new ImQqverifyNotifyMessageJsonDeserializer());
		deserializers.put("ImGamemateTextChatMessage", new ImGamemateTextChatMessageJsonDeserializer());
		deserializers.put("ImGamemateAudioChatMessage", new ImGamemateAudioChatMessageJsonDeserializer());
		deserializers.put("ImGamemateImageChatMessage", new ImGamemateImageChatMessageJsonDeserializer());
		deserializers.put("ImGamemateChatNotifyClearMessage", new ImGamamateChatNotifyClearMessageJsonDeserializer());
		deserializers.put("ImGamemateOrderNotifyMessage", new ImGamemateOrderNotifyMessageJsonDeserializer());
		deserializers.put("ImGamemateSystemNotifyMessage", new ImGamemateSystemNotifyMessageJsonDeserializer());
	}	
	
	
	/**
	 * Looks up the map first, so a registered deserializer is returned whatever the targetType.
	 * Example: an unknown type with targetType 4 gets the unsupported deserializer, while the same
	 * type with targetType 0 or 3 gets null. A null forType is accepted by HashMap and simply
	 * finds nothing.
	 */
	public static ImMessageDeserializer get(String forType, int targetType) {		
		ImMessageDeserializer d = deserializers.get(forType);
		// 未注册的类型在 targetType 为 1 或 4 时交给不支持消息的反序列化器
		if(d == null && (targetType == 1 
			|| targetType == 4)) {
			d = unsupportedDeserializer;
		}
		return d;
	}
}
