/*
 * Turns one JSON object into an ImUserShareChatMessage. ChatMessageParser fills the shared chat
 * fields, then extra info and an optional shared navigation target parsed by NavItemParser are
 * added.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;
import tv.miroro.im.client.message.parser.NavItemParser;
import tv.miroro.im.client.nav.NavItem;

public class ImUserShareChatMessageJsonDeserializer implements ImMessageDeserializer {

	public ImUserShareChatMessageJsonDeserializer() {
	}

	@Override
	public ImMessage deserialize(JsonObject jsonObject) {
		ImUserShareChatMessage imUserShareChatMessage = new ImUserShareChatMessage();
		ChatMessageParser.fillCommonFields(imUserShareChatMessage, jsonObject);

		String extraInfo = jsonObject.optString("extraInfo", "");
		imUserShareChatMessage.setExtraInfo(extraInfo);

		// When there is no navItem object the setter is skipped, and the message keeps the nav
		// item it was constructed with.
		JsonObject navItemJsonObject = jsonObject.getJsonObject("navItem");
		if (navItemJsonObject != null) {
			NavItem item = NavItemParser.parseNavItem(navItemJsonObject);
			imUserShareChatMessage.setNavItem(item);
		}
		return imUserShareChatMessage;
	}
}
