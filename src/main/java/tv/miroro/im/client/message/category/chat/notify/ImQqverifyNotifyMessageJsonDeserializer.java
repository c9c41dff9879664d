/*
 * Builds an ImQqverifyNotifyMessage from a JSON object by copying only its "content" key, passing
 * an empty string as the optString fallback.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

public class ImQqverifyNotifyMessageJsonDeserializer  implements ImMessageDeserializer
{
	@Override
	public ImMessage deserialize(JsonObject o)
	{
		ImQqverifyNotifyMessage message = new ImQqverifyNotifyMessage();
		message.setContent(o.optString("content", ""));
		return message;
    }

}
