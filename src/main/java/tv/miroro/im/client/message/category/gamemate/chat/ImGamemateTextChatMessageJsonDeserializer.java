/*
 * Builds an ImGamemateTextChatMessage from JSON: shared chat fields come from
 * ChatMessageParser.fillCommonFields, then content and extraMessage are read via readString and
 * extraInfo via optString.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;

public class ImGamemateTextChatMessageJsonDeserializer implements ImMessageDeserializer
{
	@Override
	public ImMessage deserialize(JsonObject o)
	{
		ImGamemateTextChatMessage message = new ImGamemateTextChatMessage();
		// Runs before the text-specific setters, so those setters act on a message whose shared
		// fields are already filled.
		ChatMessageParser.fillCommonFields(message, o);
		message.setContent(o.readString("content"));
		message.setExtraMessage(o.readString("extraMessage"));
		message.setExtraInfo(o.optString("extraInfo", ""));
		return message;
	}
}
