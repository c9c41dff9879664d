/*
 * Builds an ImGamemateAudioChatMessage from JSON: ChatMessageParser.fillCommonFields sets the
 * shared chat fields first, then duration and url are read with getInt and getString, and
 * extraInfo gets an empty-string fallback.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;

public class ImGamemateAudioChatMessageJsonDeserializer implements ImMessageDeserializer
{
	@Override
	public ImMessage deserialize(JsonObject o)
	{
		ImGamemateAudioChatMessage message = new ImGamemateAudioChatMessage();
		ChatMessageParser.fillCommonFields(message, o);
		message.setDuration(o.getInt("duration"));
		message.setUrl(o.getString("url"));
		message.setExtraInfo(o.optString("extraInfo", ""));
		return message;
	}
}
