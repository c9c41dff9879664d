/*
 * Data holder for a gift event in a mic room: sender, recipient, gift, room, point count, combo
 * and creation time. It offers plain getters and setters and a text form that lists every field.
 * getType returns TYPE_IM_MIC_GIFT_MESSAGE, whose value differs from the class name.
 */
package tv.miroro.im.client.message.category.mic;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

public class ImMicRoomGiftMessage extends ImMessage {

    /**
     * The type key has no "Room" in it, unlike the class name, so anything that matches on type
     * must use this exact string rather than the class name.
     */
    public static final String TYPE_IM_MIC_GIFT_MESSAGE = "ImMicGiftMessage";

    /**
     * The four object fields start as null and stay null unless their setters run; toString then
     * prints them as "null" instead of failing.
     */
    private ImUser fromUser;
    private ImUser toUser;
    private MicGift gift;
    private MicRoom room;

    /**
     * Defaults are point 0, combo 1 and createdTime 0. The JSON deserializer always overwrites
     * combo, and it writes 0 for point and createdTime when their keys are absent, so these
     * defaults only matter for messages built in code.
     */
    private long point = 0;
    private int combo = 1;
    private long createdTime = 0;

    @Override
    public String getType() {
        return TYPE_IM_MIC_GIFT_MESSAGE;
    }

    public ImUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(ImUser fromUser) {
        this.fromUser = fromUser;
    }

    public ImUser getToUser() {
        return toUser;
    }

    public void setToUser(ImUser toUser) {
        this.toUser = toUser;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public MicGift getGift() {
        return gift;
    }

    public void setGift(MicGift gift) {
        this.gift = gift;
    }

    public MicRoom getRoom() {
        return room;
    }

    public void setRoom(MicRoom room) {
        this.room = room;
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

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ImMicRoomGiftMessage{");
        sb.append("fromUser=").append(fromUser);
        sb.append(", toUser=").append(toUser);
        sb.append(", gift=").append(gift);
        sb.append(", room=").append(room);
        sb.append(", point=").append(point);
        sb.append(", combo=").append(combo);
        sb.append(", createdTime=").append(createdTime);
        sb.append('}');
        return sb.toString();
    }
}
