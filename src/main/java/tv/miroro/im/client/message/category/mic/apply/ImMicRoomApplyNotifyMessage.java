/*
 * Data holder for a notice that a user applied to join a mic room: apply id, mic id, applying
 * user, tip text, creation and expiry times, and a point count. It offers getters, setters and a
 * text form listing every field.
 */
package tv.miroro.im.client.message.category.mic.apply;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

public class ImMicRoomApplyNotifyMessage extends ImMessage {

    public static final String TYPE_IM_MIC_ROOM_APPLY_NOTIFY_MESSAGE = "ImMicRoomApplyNotifyMessage";

    /**
     * applyId and micId default to -1, but the JSON deserializer writes 0 when their keys are
     * absent, so -1 survives only on messages whose setters are never called.
     */
    private long applyId = -1;
    private long micId = -1;
    /**
     * user starts as a new ImUser rather than null. setUser can still replace it with whatever
     * value it is given, including null.
     */
    private ImUser user = new ImUser();
    /**
     * The default tip is Chinese text about applying to join the mic room. The deserializer
     * replaces it with an empty string when the key is missing, so this text appears only on
     * messages built in code.
     */
    private String tips = "申请加入连麦房间";
    /**
     * The timestamps and the point count default to 0, and this class fixes no unit for either
     * time field.
     */
    private long createdTime = 0;
    private long expiredTime = 0;
    private long point = 0;

    @Override
    public String getType() {
        return TYPE_IM_MIC_ROOM_APPLY_NOTIFY_MESSAGE;
    }

    public long getApplyId() {
        return applyId;
    }

    public void setApplyId(long applyId) {
        this.applyId = applyId;
    }

    public long getMicId() {
        return micId;
    }

    public void setMicId(long micId) {
        this.micId = micId;
    }

    public ImUser getUser() {
        return user;
    }

    public void setUser(ImUser user) {
        this.user = user;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ImMicRoomApplyNotifyMessage{");
        sb.append("applyId=").append(applyId);
        sb.append(", micId=").append(micId);
        sb.append(", user=").append(user);
        sb.append(", tips='").append(tips).append('\'');
        sb.append(", createdTime=").append(createdTime);
        sb.append(", expiredTime=").append(expiredTime);
        sb.append(", point=").append(point);
        sb.append('}');
        return sb.toString();
    }
}
