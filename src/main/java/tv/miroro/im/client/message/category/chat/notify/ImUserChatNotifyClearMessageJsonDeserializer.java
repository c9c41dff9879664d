/*
 * Turns a JSON object into an ImUserChatNotifyClearMessage whose only field, targetUid, is read
 * with getLong, a call given no fallback value.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

public class ImUserChatNotifyClearMessageJsonDeserializer implements ImMessageDeserializer
{
	@Override
	public ImMessage deserialize(JsonObject o)
	{
		ImUserChatNotifyClearMessage message = new ImUserChatNotifyClearMessage();
		message.setTargetUid(o.getLong("targetUid"));
		return message;
	}

}
