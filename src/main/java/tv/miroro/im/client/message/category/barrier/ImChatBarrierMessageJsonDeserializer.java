/*
 * Builds an ImChatBarrierMessage from one JSON object by copying chat type, target key, content,
 * creation time and code, each with a default when missing, then attaches the nested user parsed
 * by UserParser.
 */
package tv.miroro.im.client.message.category.barrier;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.UserParser;
import tv.miroro.im.client.user.ImUser;

public class ImChatBarrierMessageJsonDeserializer implements ImMessageDeserializer {
	@Override
	public ImMessage deserialize(JsonObject jsonObject) {
		ImChatBarrierMessage imChatBarrierMessage = new ImChatBarrierMessage();
		int chatType = jsonObject.optInt("chatType", 0);
		String targetKey = jsonObject.optString("targetKey", "-1");
		String content = jsonObject.optString("content", "");
		long createdTime = jsonObject.optLong("createdTime", 0L);

		imChatBarrierMessage.setChatType(chatType);
		imChatBarrierMessage.setTargetKey(targetKey);
		imChatBarrierMessage.setContent(content);
		imChatBarrierMessage.setCreatedTime(createdTime);
		// A payload without a code gets 900.
		imChatBarrierMessage.setCode(jsonObject.optInt("code", 900));
		// The id comes from the clock, not from the payload, and is negated. A message
		// deserialized at 5000 ms gets id -5000, so the id is negative for any positive clock
		// reading.
		imChatBarrierMessage.setId(-1 * System.currentTimeMillis());
		// The "user" object is handed to UserParser as it is, so this path expects the payload to
		// carry it.
		ImUser user = UserParser.parseUser(jsonObject.getJsonObject("user"));
		imChatBarrierMessage.setUser(user);
		return imChatBarrierMessage;
	}


}
