/*
 * Data holder for a mic-room content event: posting user, optional target user, room, text, action
 * code, medal list, point count, creation time and a target key. It offers plain getters and
 * setters and a text form listing every field. The action field holds one of the ACTION_ constants
 * and defaults to ACTION_CHAT, which has the value 3.
 */
package tv.miroro.im.client.message.category.mic.content;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.model.Medal;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.category.mic.MicRoom;
import tv.miroro.im.client.user.ImUser;

public class ImMicRoomContentMessage extends ImMessage {

    /**
     * The action codes are sparse, with no constant for 5, 6 or 7, so an int read from JSON may
     * match none of the constants. Nothing in this class checks the value.
     */
    public static final int ACTION_SYSTEM = 0;
    public static final int ACTION_CHANGE_GAME = 1;
    public static final int ACTION_QQ = 2;
    public static final int ACTION_CHAT = 3;
    public static final int ACTION_KICKOUT = 4;
    public static final int ACTION_LIKE = 8;
    public static final int ACTION_COMMENT = 9;

    public static final String TYPE_IM_MIC_ROOM_CONTENT_MESSAGE = "ImMicRoomContentMessage";


    /**
     * medalList starts as an empty ArrayList. setMedalList stores any list as given, including
     * null, and getMedalList returns the held list itself, so a caller that changes the returned
     * list changes the message.
     */
    private List<Medal> medalList = new ArrayList<>();
    private ImUser user;
    private MicRoom room;
    private String content = "";
    private long createdTime = 0;
    private long point = 0;
    /**
     * ACTION_CHAT is 3, the same fallback the deserializer passes to optInt, so a message built in
     * code and one parsed from JSON without an action key agree.
     */
    private int action = ACTION_CHAT;
    /**
     * toUser has no default and stays null unless set. The deserializer sets it only when the JSON
     * holds a toUser object.
     */
    private ImUser toUser;
    /**
     * content and targetKey start as empty strings rather than null, and the deserializer uses the
     * same empty fallback for both.
     */
    private String targetKey = "";

    @Override
    public String getType() {
        return TYPE_IM_MIC_ROOM_CONTENT_MESSAGE;
    }

    public MicRoom getRoom() {
        return room;
    }

    public void setRoom(MicRoom room) {
        this.room = room;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public List<Medal> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<Medal> medalList) {
        this.medalList = medalList;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public ImUser getToUser() {
        return toUser;
    }

    public void setToUser(ImUser toUser) {
        this.toUser = toUser;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ImMicRoomContentMessage{");
        sb.append("medalList=").append(medalList);
        sb.append(", user=").append(user);
        sb.append(", room=").append(room);
        sb.append(", content='").append(content).append('\'');
        sb.append(", createdTime=").append(createdTime);
        sb.append(", point=").append(point);
        sb.append(", action=").append(action);
        sb.append(", toUser=").append(toUser);
        sb.append(", targetKey=").append(targetKey);
        sb.append('}');
        return sb.toString();
    }
}
