/*
 * Builds a NavItem from a navigation JSON object. Top-level keys fill the basic fields with
 * defaults. When a meta object is present, its keys fill flat fields on the item, a tag list, the
 * item's nested Meta and that Meta's key info. Nested parts are updated in place on the objects
 * the new NavItem already holds.
 */
package tv.miroro.im.client.message.parser;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.nav.NavItem;

public final class NavItemParser {

	public static NavItem parseNavItem(JsonObject navItem) {

		NavItem item = new NavItem();
		// Top-level fields always get a value. A missing style becomes 1, a missing type becomes
		// 0, and missing strings become "".
		item.setCover(navItem.optString("cover", ""));
		item.setDesc(navItem.optString("desc", ""));
		item.setName(navItem.optString("name", ""));
		item.setStyle(navItem.optInt("style", 1));
		item.setTargetKey(navItem.optString("targetKey", ""));
		item.setType(navItem.optInt("type", 0));

		// Without a meta object, none of the meta-derived fields below are touched, and the
		// NavItem keeps its own initial values for them.
		JsonObject meta = navItem.getJsonObject("meta");

		if (meta != null) {
			item.setAvatar(meta.optString("avatar", ""));
			item.setCreator(meta.optString("creator", ""));
			item.setGameName(meta.optString("gameName", ""));
			item.setGender(meta.optString("gender", ""));
			item.setOnlineCount(meta.optInt("onlineCount", 0));
			item.setMetaTargetKey(meta.optString("applyKey", ""));

			// a mic room key overrides the apply key
			if (meta.has("micRoomKey")) {
				// For example, meta {"applyKey":"a","micRoomKey":"m"} ends with metaTargetKey "m".
				item.setMetaTargetKey(meta.optString("micRoomKey", ""));
			}

			// ss, fromSource and liveRoomId are written only when present, so the item's initial
			// values survive otherwise. The fields set just below are always written, with "" when
			// missing.
			if (meta.has("ss")) {
				item.setSs(meta.optString("ss",""));
			}
			if (meta.has("fromSource")) {
				item.setFromSource(meta.optString("fromSource",""));
			}

			if(meta.has("liveRoomId")) {
				item.setRoomId(meta.optInt("liveRoomId", 0));
			}

			item.setCreatorAvatar(meta.optString("creatorAvatar",""));
			item.setCreatorNickname(meta.optString("creatorNickname",""));
			item.setMc(meta.optString("mc",""));
			item.setMicSignature(meta.optString("micSignature",""));
			item.setMicGameId(meta.optString("micGameId", ""));
			// A null or empty tags array leaves the tag list unset. Entries that are not objects
			// are skipped, so the list can be shorter than the array. For example, [{"id":3}, 7]
			// gives one tag with id 3, name "" and color "".
			JsonArray tags = meta.getJsonArray("tags");
			if (tags != null && tags.length() > 0) {
				List<NavItem.MicTag> micTagList = new ArrayList<>();
				for (int i = 0; i < tags.length(); i++) {
					JsonObject tagJsonObject = tags.optJsonObject(i);
					if (tagJsonObject == null) {
						continue;
					}
					NavItem.MicTag micTag = new NavItem.MicTag();
					micTag.setId(tagJsonObject.optInt("id", -1));
					micTag.setName(tagJsonObject.optString("name", ""));
					micTag.setColor(tagJsonObject.optString("color", ""));
					micTagList.add(micTag);
				}
				item.setMicTagList(micTagList);
			}

			// A missing addictionOperation becomes 0.
			item.setAddictionMessage(meta.optString("addictionMessage", ""));
			item.setAddictionOperation(meta.optInt("addictionOperation", 0));

			// The Meta already held by the item is filled in place, and each key is copied only
			// when present. Some keys use getInt and others opt readers. avatar, gender, gameName
			// and onlineCount are written twice: to the item's flat fields above and to this Meta.
			// onlineCount is read as an int there and as a long here.
			NavItem.Meta defaultMeta = item.getMeta();
			if (meta.has("code")) {
				defaultMeta.setCode(meta.optString("code"));
			}
			if (meta.has("roomId")) {
				defaultMeta.setRoomId(meta.optLong("roomId"));
			}
			if (meta.has("roomName")) {
				defaultMeta.setRoomName(meta.optString("roomName"));
			}
			if (meta.has("categoryId")) {
				defaultMeta.setCategoryId(meta.getInt("categoryId"));
			}
			if (meta.has("mode")) {
				defaultMeta.setMode(meta.getInt("mode"));
			}
			if (meta.has("uid")) {
				defaultMeta.setUid(meta.optLong("uid"));
			}
			if (meta.has("state")) {
				defaultMeta.setState(meta.getInt("state"));
			}
			if (meta.has("musicId")) {
				defaultMeta.setMusicId(meta.getInt("musicId"));
			}
			if (meta.has("countdown")) {
				defaultMeta.setCountdown(meta.getInt("countdown"));
			}
			if (meta.has("liveStatusId")) {
				defaultMeta.setLiveStatusId(meta.getInt("liveStatusId"));
			}
			if (meta.has("nickname")) {
				defaultMeta.setNickname(meta.optString("nickname"));
			}
			if (meta.has("avatar")) {
				defaultMeta.setAvatar(meta.optString("avatar"));
			}
			if (meta.has("liveType")) {
				defaultMeta.setLiveType(meta.optString("liveType"));
			}
			if (meta.has("videoType")) {
				defaultMeta.setVideoType(meta.optInt("videoType", 0));
			}
			if (meta.has("pkId")) {
				defaultMeta.setPkId(meta.getInt("pkId"));
			}
			if (meta.has("pkStyle")) {
				defaultMeta.setPkStyle(meta.getInt("pkStyle"));
			}
			if (meta.has("maxPrepareDuration")) {
				defaultMeta.setMaxPrepareDuration(meta.getInt("maxPrepareDuration"));
			}
			if (meta.has("maxPKDuration")) {
				defaultMeta.setMaxPKDuration(meta.getInt("maxPKDuration"));
			}
			if (meta.has("maxNewPKDuration")) {
				defaultMeta.setMaxNewPKDuration(meta.getInt("maxNewPKDuration"));
			}
			if (meta.has("message")) {
				defaultMeta.setMessage(meta.optString("message"));
			}
			if (meta.has("signature")) {
				defaultMeta.setSignature(meta.optString("signature"));
			}
			if (meta.has("gender")) {
				defaultMeta.setGender(meta.optString("gender"));
			}
			if (meta.has("subscriberCount")) {
				defaultMeta.setSubscriberCount(meta.optLong("subscriberCount"));
			}
			if (meta.has("onlineCount")) {
				defaultMeta.setOnlineCount(meta.optLong("onlineCount"));
			}
			if (meta.has("gameName")) {
				defaultMeta.setGameName(meta.optString("gameName"));
			}
			if (meta.has("expiredTime")) {
				defaultMeta.setExpiredTime(meta.optString("expiredTime"));
			}

			// keyInfo is likewise the Meta's existing object, mutated in place. A missing keyInfo
			// object, or a missing key or channel inside it, leaves its current values.
			NavItem.Meta.PkChannelInfo keyInfo = defaultMeta.getKeyInfo();
			JsonObject keyInfoJo = meta.optJsonObject("keyInfo");
			if (keyInfoJo != null) {
				if (keyInfoJo.has("key")) {
					keyInfo.setKey(keyInfoJo.optString("key"));
				}
				if (keyInfoJo.has("channel")) {
					keyInfo.setChannel(keyInfoJo.optString("channel"));
				}
			}

			// currentLevel is read from meta but stored on the item, not on the Meta.
			if (meta.has("currentLevel")) {
				item.setCurrentLevel(meta.getInt("currentLevel"));
			}
		}
		return item;
	}
}
