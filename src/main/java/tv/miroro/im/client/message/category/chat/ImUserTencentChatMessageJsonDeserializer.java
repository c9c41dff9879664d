/*
 * Turns one JSON object into an ImUserTencentChatMessage. ChatMessageParser fills the shared
 * fields, UserParser reads the separate "from" user, MedalParser reads the optional medal array,
 * and NavItemParser reads the navigation target.
 */
package tv.miroro.im.client.message.category.chat;

import java.util.List;

import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;
import tv.miroro.im.client.message.parser.MedalParser;
import tv.miroro.im.client.message.parser.NavItemParser;
import tv.miroro.im.client.message.parser.UserParser;
import tv.miroro.im.client.model.Medal;
import tv.miroro.im.client.user.ImUser;

public class ImUserTencentChatMessageJsonDeserializer implements ImMessageDeserializer {

	public ImUserTencentChatMessageJsonDeserializer() {
	}

	@Override
	public ImMessage deserialize(JsonObject jsonObject) {
		ImUserTencentChatMessage imUserTencentChatMessage = new ImUserTencentChatMessage();
		ChatMessageParser.fillCommonFields(imUserTencentChatMessage, jsonObject);

		// "from" is a second user object, distinct from the "user" that fillCommonFields already
		// stored. It is parsed without a presence check.
		ImUser from = UserParser.parseUser(jsonObject.getJsonObject("from"));
		imUserTencentChatMessage.setFrom(from);

		// 勋章
		JsonArray jsonArrayMedal = jsonObject.getJsonArray("medalList");
		// Without a medalList array the message keeps the empty list it was created with, so
		// callers always see a list.
		if (jsonArrayMedal != null) {
			List<Medal> medalList = MedalParser.parseMedalList(jsonArrayMedal);
			imUserTencentChatMessage.setMedalList(medalList);
		}

		// navItem is parsed without a null check here, unlike the share deserializer, so this path
		// expects the key in the payload.
		imUserTencentChatMessage.setNavItem(NavItemParser.parseNavItem(jsonObject.getJsonObject("navItem")));

		return imUserTencentChatMessage;
	}
}
