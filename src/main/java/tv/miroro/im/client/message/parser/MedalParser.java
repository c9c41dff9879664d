/*
 * Converts medal JSON into Medal objects, one at a time or a whole array in order.
 */
package tv.miroro.im.client.message.parser;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.json.JsonArray;
import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.model.Medal;

public class MedalParser {

	public static Medal parseMedal(JsonObject jsonObject) {
		Medal medal = new Medal();
		medal.setMedalId(jsonObject.optInt("id", -1));
		medal.setName(jsonObject.optString("name", ""));
		String androidUrl = jsonObject.optString("androidUrl", "");
		// An empty or missing androidUrl falls back to defaultUrl. For example,
		// {"androidUrl":"","defaultUrl":"d"} gives url "d".
		if (androidUrl.isEmpty()) {
			androidUrl = jsonObject.optString("defaultUrl", "");
		}
		medal.setUrl(androidUrl);
		return medal;
	}

	public static List<Medal> parseMedalList(JsonArray jsonArray) {
		List<Medal> list = new ArrayList<>();
		// Each array element becomes one Medal, in order. An empty array gives an empty list.
		for (int i = 0; i < jsonArray.length(); i++) {
			JsonObject jsonObject = jsonArray.getJsonObject(i);
			Medal medal = parseMedal(jsonObject);
			list.add(medal);
		}
		return list;
	}
}
