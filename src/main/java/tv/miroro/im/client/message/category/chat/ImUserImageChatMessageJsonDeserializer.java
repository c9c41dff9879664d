/*
 * Turns one JSON object into an ImUserImageChatMessage. ChatMessageParser fills the shared chat
 * fields, then the picture, normal and thumbnail strings and the pixel size are copied.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;

public class ImUserImageChatMessageJsonDeserializer implements ImMessageDeserializer {

	public ImUserImageChatMessageJsonDeserializer() {
	}

	@Override
	public ImMessage deserialize(JsonObject jsonObject) {
		ImUserImageChatMessage imUserImageChatMessage = new ImUserImageChatMessage();
		ChatMessageParser.fillCommonFields(imUserImageChatMessage, jsonObject);

		imUserImageChatMessage.setPicture(jsonObject.optString("picture", ""));

		// Normal and thumbnail use the one-argument optString, so what a missing key yields is
		// left to JsonObject. Picture, by contrast, falls back to "".
		imUserImageChatMessage.setNormal(jsonObject.optString("normal"));

		imUserImageChatMessage.setThumbnail(jsonObject.optString("thumbnail"));

		// A missing width or height becomes 0.
		imUserImageChatMessage.setWidth(jsonObject.optInt("width", 0));

		imUserImageChatMessage.setHeight(jsonObject.optInt("height", 0));

		return imUserImageChatMessage;
	}
}
