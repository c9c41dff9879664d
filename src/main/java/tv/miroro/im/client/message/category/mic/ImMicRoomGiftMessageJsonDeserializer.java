/*
 * Builds an ImMicRoomGiftMessage from JSON. The nested fromUser, toUser, gift and room objects go
 * to UserParser, GiftParser and RoomParser, and the scalar fields are copied onto the message. The
 * nested objects and combo use the strict get accessors, while createdTime and point use opt
 * accessors with 0 as the fallback.
 */
package tv.miroro.im.client.message.category.mic;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.GiftParser;
import tv.miroro.im.client.message.parser.RoomParser;
import tv.miroro.im.client.message.parser.UserParser;
import tv.miroro.im.client.user.ImUser;

public class ImMicRoomGiftMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(JsonObject json) {
        ImMicRoomGiftMessage imMicRoomGiftMessage = new ImMicRoomGiftMessage();
        ImUser fromUser = UserParser.parseUser(json.getJsonObject("fromUser"));
        ImUser toUser = UserParser.parseUser(json.getJsonObject("toUser"));
        MicGift gift = GiftParser.parseGift(json.getJsonObject("gift"));
        MicRoom micRoom = RoomParser.parseRoom(json.getJsonObject("room"));
        imMicRoomGiftMessage.setGift(gift);
        imMicRoomGiftMessage.setRoom(micRoom);
        // combo is read with getInt and no fallback, so whenever this method returns, the
        // message's default combo of 1 has been replaced by the JSON value.
        imMicRoomGiftMessage.setCombo(json.getInt("combo"));
        imMicRoomGiftMessage.setFromUser(fromUser);
        imMicRoomGiftMessage.setToUser(toUser);
        imMicRoomGiftMessage.setCreatedTime(json.optLong("createdTime", 0L));
        imMicRoomGiftMessage.setPoint(json.optLong("point", 0L));
        return imMicRoomGiftMessage;
    }
}
