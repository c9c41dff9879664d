/*
 * Builds an ImMicRoomContentMessage from JSON. Room and user are read with getJsonObject and
 * passed to RoomParser and UserParser, the scalar keys use opt accessors with fallbacks, and the
 * medalList array is read with getJsonArray and passed to MedalParser. toUser is the only nested
 * object treated as optional.
 */
package tv.miroro.im.client.message.category.mic.content;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.mic.MicRoom;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.MedalParser;
import tv.miroro.im.client.message.parser.RoomParser;
import tv.miroro.im.client.message.parser.UserParser;
import tv.miroro.im.client.user.ImUser;

public class ImMicRoomContentMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(JsonObject json) {
        ImMicRoomContentMessage imMicRoomContentMessage = new ImMicRoomContentMessage();
        MicRoom micRoom = RoomParser.parseRoom(json.getJsonObject("room"));
        imMicRoomContentMessage.setRoom(micRoom);
        imMicRoomContentMessage.setContent(json.optString("content", ""));
        imMicRoomContentMessage.setCreatedTime(json.optLong("createdTime", 0L));
        imMicRoomContentMessage.setPoint(json.optLong("point", 0L));
        // The literal 3 equals ImMicRoomContentMessage.ACTION_CHAT, so a message whose action key
        // is missing is read as a chat action.
        imMicRoomContentMessage.setAction(json.optInt("action", 3));
        ImUser user = UserParser.parseUser(json.getJsonObject("user"));
        imMicRoomContentMessage.setUser(user);
        // Only a non-null toUser object is parsed; when none is present, setToUser is never called
        // and the message's toUser stays null.
        JsonObject toUserJson = json.optJsonObject("toUser");
        if (toUserJson != null) {
            ImUser toUser = UserParser.parseUser(toUserJson);
            imMicRoomContentMessage.setToUser(toUser);
        }
        imMicRoomContentMessage.setTargetKey(json.optString("targetKey", ""));

        // medalList is read with getJsonArray rather than an opt form, so unlike content, point or
        // action it gets no fallback value when the key is missing.
        imMicRoomContentMessage.setMedalList(MedalParser.parseMedalList(json.getJsonArray("medalList")));
        return imMicRoomContentMessage;
    }
}
