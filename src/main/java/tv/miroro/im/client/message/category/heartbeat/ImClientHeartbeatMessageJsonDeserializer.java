/*
 * Turns a heartbeat JSON object into an ImClientHeartbeatMessage. The json argument is never read,
 * so every call returns a fresh message with no fields set.
 */
package tv.miroro.im.client.message.category.heartbeat;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

public class ImClientHeartbeatMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(JsonObject json) {
        return new ImClientHeartbeatMessage();
    }
}
