/*
 * Builds an ImMicRoomApplyNotifyMessage from JSON using only opt accessors, so every key may be
 * absent. Numbers fall back to 0, tips falls back to an empty string, and whatever optJsonObject
 * returns for user is handed straight to UserParser.parseUser.
 */
package tv.miroro.im.client.message.category.mic.apply;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.UserParser;
import tv.miroro.im.client.user.ImUser;

public class ImMicRoomApplyNotifyMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(JsonObject json) {
        ImMicRoomApplyNotifyMessage imMicRoomApplyNotifyMessage = new ImMicRoomApplyNotifyMessage();
        ImUser user = UserParser.parseUser(json.optJsonObject("user"));
        imMicRoomApplyNotifyMessage.setUser(user);
        imMicRoomApplyNotifyMessage.setCreatedTime(json.optLong("createdTime", 0L));
        imMicRoomApplyNotifyMessage.setExpiredTime(json.optLong("expiredTime", 0L));
        // The 0 fallbacks override the message's own -1 defaults for applyId and micId, and the
        // empty-string fallback for tips overrides its default tip text. A missing key therefore
        // yields 0 or "" here, never the class defaults.
        imMicRoomApplyNotifyMessage.setApplyId(json.optLong("applyId", 0L));
        imMicRoomApplyNotifyMessage.setMicId(json.optLong("micId", 0L));
        imMicRoomApplyNotifyMessage.setTips(json.optString("tips", ""));
        imMicRoomApplyNotifyMessage.setPoint(json.optLong("point", 0L));

        return imMicRoomApplyNotifyMessage;
    }
}
