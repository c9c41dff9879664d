/*
 * Processor for the heartbeat type. It declares that single type string as supported, and its
 * process method has an empty body, so a heartbeat handed to it changes no state.
 */
package tv.miroro.im.client.message.category.heartbeat;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.dispatch.MessageProcessor;

public class ImClientHeartbeatMessageProcessor implements MessageProcessor {

    private static final String[] SUPPORTED_TYPES = new String[] {
            ImClientHeartbeatMessage.TYPE_IM_CLIENT_HEARTBEAT_MESSAGE
    };

    @Override
    public String[] getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    public void process(ImMessage message) {
    }
}
