/*
 * Turns one JSON object into an ImUserTextChatMessage. ChatMessageParser fills the shared chat
 * fields, then the text content and extra info are added.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;

public class ImUserTextChatMessageJsonDeserializer implements ImMessageDeserializer {

	public ImUserTextChatMessageJsonDeserializer() {
	}

	@Override
	public ImMessage deserialize(JsonObject jsonObject) {
		ImUserTextChatMessage imUserTextChatMessage = new ImUserTextChatMessage();
		ChatMessageParser.fillCommonFields(imUserTextChatMessage, jsonObject);

		// Content is read with getString and no default, so this path expects it. Only extraInfo
		// falls back to an empty string.
		String content = jsonObject.getString("content");
		imUserTextChatMessage.setContent(content);

		String extraInfo = jsonObject.optString("extraInfo","");
		imUserTextChatMessage.setExtraInfo(extraInfo);
		return imUserTextChatMessage;
	}
}
