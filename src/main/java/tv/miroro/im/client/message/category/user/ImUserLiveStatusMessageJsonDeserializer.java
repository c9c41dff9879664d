/*
 * Builds an ImUserLiveStatusMessage from a server JSON object by parsing its user field.
 */
package tv.miroro.im.client.message.category.user;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;
import tv.miroro.im.client.message.parser.UserParser;

public class ImUserLiveStatusMessageJsonDeserializer implements ImMessageDeserializer {

	/** The user object (with its isOnline flag) is required. */
	@Override
	public ImMessage deserialize(JsonObject json) {
		ImUserLiveStatusMessage message = new ImUserLiveStatusMessage();
		// getJsonObject throws when user is not an object; the shared ImMessage fields are not
		// read here and keep their defaults.
		message.setUser(UserParser.parseUser(json.getJsonObject("user")));
		return message;
	}
}
