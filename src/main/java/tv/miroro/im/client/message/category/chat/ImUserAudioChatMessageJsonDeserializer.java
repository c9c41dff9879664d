/*
 * Turns one JSON object into an ImUserAudioChatMessage. ChatMessageParser fills the shared chat
 * fields first, then duration, url and extra info are added.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;

public class ImUserAudioChatMessageJsonDeserializer implements ImMessageDeserializer {

	public ImUserAudioChatMessageJsonDeserializer() {
	}

	@Override
	public ImMessage deserialize(JsonObject jsonObject) {
		ImUserAudioChatMessage imUserAudioChatMessage = new ImUserAudioChatMessage();
		ChatMessageParser.fillCommonFields(imUserAudioChatMessage, jsonObject);

		// Duration and url are read with get methods and no default, so this path expects both
		// keys. Only extraInfo falls back to an empty string.
		imUserAudioChatMessage.setDuration(jsonObject.getDouble("duration"));

		String url = jsonObject.getString("url");
		imUserAudioChatMessage.setUrl(url);

		String extraInfo = jsonObject.optString("extraInfo","");
		imUserAudioChatMessage.setExtraInfo(extraInfo);
		return imUserAudioChatMessage;
	}
}
