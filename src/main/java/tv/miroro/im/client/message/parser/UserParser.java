/*
 * Builds an ImUser from a user JSON object. Every key is optional and gets a default, and an
 * optional nested meta object supplies a point value.
 */
package tv.miroro.im.client.message.parser;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.user.ImUser;

public final class UserParser {

	public static ImUser parseUser(JsonObject jsonObject) {
		ImUser imUser = new ImUser();

		// A missing uid becomes -1, a missing gender becomes "unknown", a missing roomId becomes
		// -1, and missing strings become "".
		long uid = jsonObject.optLong("uid", -1L);
		imUser.setUid(uid);

		String nickname = jsonObject.optString("nickname", "");
		imUser.setNickname(nickname);

		String avatar = jsonObject.optString("avatar", "");
		imUser.setAvatar(avatar);

		String signature = jsonObject.optString("signature", "");
		imUser.setSignature(signature);

		String gender = jsonObject.optString("gender", "unknown");
		imUser.setGender(gender);

		int roomId = jsonObject.optInt("roomId", -1);
		imUser.setRoomId(roomId);

		int fansCount = jsonObject.optInt("fansCount", 0);
		imUser.setFansCount(fansCount);

		// The JSON keys carry an "is" prefix that the setters drop. Both flags default to false.
		boolean professional = jsonObject.optBoolean("isProfessional", false);
		imUser.setProfessional(professional);

		boolean online = jsonObject.optBoolean("isOnline", false);
		imUser.setOnline(online);

		// The point is set only when meta exists, is an object and has "point". The null check
		// covers a meta key whose value is not an object. Otherwise the ImUser keeps its own
		// initial point.
		if (jsonObject.has("meta")) {
			JsonObject json = jsonObject.getJsonObject("meta");
			if (json != null && json.has("point")) {
				long point = json.optLong("point", 0L);
				imUser.setPoint(point);
			}
		}

		return imUser;
	}
}
