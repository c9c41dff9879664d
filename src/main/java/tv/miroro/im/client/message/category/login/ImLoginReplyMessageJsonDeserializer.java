/*
 * Builds an ImLoginReplyMessage by copying the code, message and imClientId keys from the JSON
 * onto a new message.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

public class ImLoginReplyMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(JsonObject json) {
        ImLoginReplyMessage imLoginReplyMessage = new ImLoginReplyMessage();
        // These reads use getInt and getString rather than the opt forms with defaults, so unlike
        // the logout deserializer no fallback value is given for any of the three keys.
        imLoginReplyMessage.setCode(json.getInt("code"));
        imLoginReplyMessage.setMessage(json.getString("message"));
        imLoginReplyMessage.setImClientId(json.getString("imClientId"));
        return imLoginReplyMessage;
    }
}
