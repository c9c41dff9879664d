/*
 * Contract for turning one parsed JSON object into an ImMessage, with one implementation per
 * message type.
 */
package tv.miroro.im.client.message.deserializer;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;

public interface ImMessageDeserializer {
	ImMessage deserialize(JsonObject obj);
}
