/*
 * Turns a JSON object into an ImGamemateChatNotifyClearMessage, setting only targetUid from the
 * "targetUid" key via getLong, which is given no fallback value.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.json.JsonObject;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.message.deserializer.ImMessageDeserializer;

public class ImGamamateChatNotifyClearMessageJsonDeserializer implements ImMessageDeserializer
{
	@Override
	public ImMessage deserialize(JsonObject o)
	{
		ImGamemateChatNotifyClearMessage message = new ImGamemateChatNotifyClearMessage();
		message.setTargetUid(o.getLong("targetUid"));
		return message;
	}

}
