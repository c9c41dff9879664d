/*
 * Handles login replies by casting the message to ImLoginReplyMessage, logging its text form, and
 * passing its client id, code and message to ImClientExecutor.setImClientState. The declared type
 * is a string literal rather than a constant, so it has to be kept in step with the type the reply
 * message reports.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.ImClientExecutor;
import tv.miroro.im.client.config.ClientConfig;
import tv.miroro.im.client.log.ImLogger;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.dispatch.MessageProcessor;

public class ImLoginReplyMessageProcessor implements MessageProcessor {

    private static final ImLogger LOG = ClientConfig.getLogger();

    private static final String[] SUPPORTED_TYPES = new String[]{
            "ImLoginReplyMessage"
    };

    @Override
    public String[] getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    public void process(ImMessage message) {
        // The cast assumes only messages of the declared type reach this method; any other
        // ImMessage subclass throws ClassCastException here, before anything is logged or stored.
        ImLoginReplyMessage imLoginReplyMessage = (ImLoginReplyMessage) message;
        LOG.info(imLoginReplyMessage.toString());
        ImClientExecutor.setImClientState(imLoginReplyMessage.getImClientId(), imLoginReplyMessage.getCode(), imLoginReplyMessage.getMessage());
    }
}
