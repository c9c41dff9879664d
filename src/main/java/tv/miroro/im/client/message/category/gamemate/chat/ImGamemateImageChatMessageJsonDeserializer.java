/*
 * Builds an ImGamemateImageChatMessage from JSON after ChatMessageParser.fillCommonFields copies
 * the shared chat fields onto it.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;

public class ImGamemateImageChatMessageJsonDeserializer implements ImMessageDeserializer
{
	@Override
	public ImMessage deserialize(JsonObject o)
	{
		ImGamemateImageChatMessage message = new ImGamemateImageChatMessage();
		ChatMessageParser.fillCommonFields(message, o);
		// picture gets an empty-string fallback, while normal and thumbnail go through readString
		// with no fallback argument.
		message.setPicture(o.optString("picture", ""));
		message.setNormal(o.readString("normal"));
		message.setThumbnail(o.readString("thumbnail"));
		// 0 is passed as the optInt fallback for both width and height.
		message.setWidth(o.optInt("width", 0));
		message.setHeight(o.optInt("height", 0));
		return message;
	}

}
