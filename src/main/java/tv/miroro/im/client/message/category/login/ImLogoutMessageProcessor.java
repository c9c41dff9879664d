/*
 * Handles logout by casting to ImLogoutMessage and recording its client id, code and message
 * through ImClientExecutor.setImClientState. It then calls ImClientExecutor.close and logs a fixed
 * line.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.dispatch.MessageProcessor;

public class ImLogoutMessageProcessor implements MessageProcessor {

    private static final String[] SUPPORTED_TYPES = new String[]{
            "ImLogoutMessage"
    };

    @Override
    public String[] getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    public void process(ImMessage message) {
        ImLogoutMessage imLogoutMessage = (ImLogoutMessage) message;
        // The order matters: state is recorded first, then close() runs, and the log line is
        // written only after close returns. The client id comes from the message, and the logout
        // deserializer never sets it.
        ImClientExecutor.setImClientState(imLogoutMessage.getImClientId(), imLogoutMessage.getCode(), imLogoutMessage.getMessage());
        ImClientExecutor.close();
        ClientConfig.getLogger().info("logout...");
    }
}
