/*
 * Turns a message of a kind this client cannot show into an ImUserUnSupportChatMessage. It keeps
 * the shared chat fields and uses the server's tip text as the content.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;

public class ImUserUnSupportChatMessageJsonDeserializer implements ImMessageDeserializer {


	@Override
	public ImMessage deserialize(JsonObject jsonObject) {
		ImUserUnSupportChatMessage imUserUnSupportChatMessage = new ImUserUnSupportChatMessage();
		ChatMessageParser.fillCommonFields(imUserUnSupportChatMessage, jsonObject);
		// The displayed content comes from "unSupportTips", not from "content".
		imUserUnSupportChatMessage.setContent(jsonObject.optString("unSupportTips", ""));
		// The target type is fixed at 1 whatever the payload says.
		imUserUnSupportChatMessage.setTargetType(1);
		return imUserUnSupportChatMessage;
	}
}
