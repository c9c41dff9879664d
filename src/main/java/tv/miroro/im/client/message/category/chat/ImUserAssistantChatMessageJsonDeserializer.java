/*
 * Turns one JSON object into an ImUserAssistantChatMessage. ChatMessageParser fills the shared
 * chat fields, and then the content and a NavItem are built by hand from top-level keys of the
 * same object.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.ChatMessageParser;
import tv.miroro.im.client.nav.NavItem;

public class ImUserAssistantChatMessageJsonDeserializer implements ImMessageDeserializer {

	public ImUserAssistantChatMessageJsonDeserializer() {
	}

	@Override
	public ImMessage deserialize(JsonObject jsonObject) {
		ImUserAssistantChatMessage imUserAssistantChatMessage = new ImUserAssistantChatMessage();
		ChatMessageParser.fillCommonFields(imUserAssistantChatMessage, jsonObject);

		// Missing content becomes an empty string.
		String content = jsonObject.optString("content", "");
		imUserAssistantChatMessage.setContent(content);

		// 导航信息
		String targetKey = jsonObject.optString("targetKey", "");
		// The nav type comes from "targetType" at the top level of the message, not from a nested
		// navItem object as in NavItemParser, which reads "type".
		int type = jsonObject.optInt("targetType", 0);
		String name = jsonObject.optString("name", "");
		String cover = jsonObject.optString("cover", "");

		// This stays empty unless a meta object exists. Only its "applyKey" is used.
		String metaTargetKey = "";

		JsonObject meta = jsonObject.optJsonObject("meta");
		if (meta != null) {
			metaTargetKey = meta.optString("applyKey", "");
		}

		// The item is built by hand instead of through NavItemParser, so only type, target key,
		// name, cover and meta target key are set.
		NavItem navItem = new NavItem();
		navItem.setType(type);
		navItem.setTargetKey(targetKey);
		navItem.setName(name);
		navItem.setCover(cover);
		navItem.setMetaTargetKey(metaTargetKey);

		imUserAssistantChatMessage.setNavItem(navItem);

		return imUserAssistantChatMessage;
	}
}
