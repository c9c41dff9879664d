/*
 * Builds a MicGift from a gift JSON object. A missing id becomes -1, a missing name becomes a
 * fixed placeholder text, and a missing icon becomes "".
 */
package tv.miroro.im.client.message.parser;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.category.mic.MicGift;

public class GiftParser {

	public static MicGift parseGift(JsonObject giftInfo) {
		MicGift gift = new MicGift();
		int giftId = giftInfo.optInt("id", -1);
		String giftName = giftInfo.optString("name", "礼物不存在");
		String giftIcon = giftInfo.optString("icon", "");
		gift.setId(giftId);
		gift.setName(giftName);
		gift.setIcon(giftIcon);
		return gift;
	}
}
