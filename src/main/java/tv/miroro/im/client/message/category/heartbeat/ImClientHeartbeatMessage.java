/*
 * Heartbeat message that carries no fields of its own. It reports a fixed type string, and its
 * text form lists only the fields inherited from ImMessage.
 */
package tv.miroro.im.client.message.category.heartbeat;

import tv.miroro.im.client.message.ImMessage;

public class ImClientHeartbeatMessage extends ImMessage {

    public static final String TYPE_IM_CLIENT_HEARTBEAT_MESSAGE = "ImClientHeartbeatMessage";

    @Override
    public String getType() {
        return TYPE_IM_CLIENT_HEARTBEAT_MESSAGE;
    }

    @Override
    public String toString() {
        // Only inherited getters appear here because the class declares no fields besides the type
        // constant.
        return "ImClientHeartbeatMessage [getImClientId()=" + getImClientId() + ", getUnSupportTips()="
                + getUnSupportTips() + ", getTargetType()=" + getTargetType() + ", getExtraInfo()=" + getExtraInfo()
                + "]";
    }
}
