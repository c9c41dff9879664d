/*
 * Builds an ImLogoutMessage from JSON, reading code and message with the opt accessors so that
 * absent keys fall back to ErrorResponse.LOGOUT_CODE and ErrorResponse.LOGOUT_MESSAGE; no other
 * key is read.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.ErrorResponse;
import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

public class ImLogoutMessageJsonDeserializer implements ImMessageDeserializer {

    @Override
    public ImMessage deserialize(JsonObject json) {
        ImLogoutMessage imLogoutMessage = new ImLogoutMessage();
        imLogoutMessage.setCode(json.optInt("code", ErrorResponse.LOGOUT_CODE));
        imLogoutMessage.setMessage(json.optString("message", ErrorResponse.LOGOUT_MESSAGE));
        return imLogoutMessage;
    }
}
