/*
 * Builds a MicRoom from a room JSON object. It uses numeric defaults and placeholder names for
 * missing keys and parses the optional admin through UserParser.
 */
package tv.miroro.im.client.message.parser;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.category.mic.MicRoom;
import tv.miroro.im.client.user.ImUser;

public class RoomParser {

	public static MicRoom parseRoom(JsonObject roomInfo) {
		MicRoom room = new MicRoom();
		// A missing roomId becomes -1 and missing counts become 0. A missing name or game name
		// gets a fixed placeholder text rather than "".
		int roomId = roomInfo.optInt("roomId", -1);
		int onlineCount = roomInfo.optInt("onlineCount", 0);
		int capacity = roomInfo.optInt("capacity", 0);
		int display = roomInfo.optInt("display", 0);
		String roomName = roomInfo.optString("name", "房间不存在");
		String gameName = roomInfo.optString("gameName", "游戏不存在");

		// When present, the admin object is passed straight to UserParser, which reads from it directly.
		JsonObject jsonObject = roomInfo.getJsonObject("admin");
		// The admin is null when the key is absent, so callers of the room's admin must handle
		// null.
		ImUser admin = jsonObject != null ? UserParser.parseUser(jsonObject) : null;

		room.setRoomId(roomId);
		room.setName(roomName);
		room.setOnlineCount(onlineCount);
		room.setCapacity(capacity);
		room.setDisplay(display);
		room.setGameName(gameName);
		room.setAdmin(admin);

		return room;
	}
}
