/*
 * Copies the fields every user chat message shares from JSON onto any ImUserChatMessage subclass.
 * Each chat deserializer calls it before adding its own fields.
 */
package tv.miroro.im.client.message.parser;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.category.chat.ImUserChatMessage;
import tv.miroro.im.client.user.ImUser;

public class ChatMessageParser {

	public static void fillCommonFields(ImUserChatMessage message, JsonObject jsonObject) {
		// id, toUid, new and createdTime are read with get methods and no default, so they must be
		// present. Only relation and settings are optional.
		long id = jsonObject.getLong("id");
		message.setId(id);

		JsonObject userJsonObject = jsonObject.getJsonObject("user");
		ImUser user = UserParser.parseUser(userJsonObject);
		message.setUser(user);

		long toUid = jsonObject.getLong("toUid");
		message.setToUid(toUid);

		// The JSON key "new" maps to setNew.
		boolean newMessage = jsonObject.getBoolean("new");
		message.setNew(newMessage);

		long createdTime = jsonObject.getLong("createdTime");
		message.setCreatedTime(createdTime);

		// A missing relation or settings value becomes -1.
		int relation = jsonObject.optInt("relation", -1);
		message.setRelation(relation);

		int settings = jsonObject.optInt("settings", -1);
		message.setSettings(settings);

	}
}
