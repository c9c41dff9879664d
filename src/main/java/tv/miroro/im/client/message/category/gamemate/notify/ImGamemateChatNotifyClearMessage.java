/*
 * Message for the gamemate chat notify clear event, holding one target user id that the matching
 * deserializer sets; getType returns a fixed string equal to the class's simple name.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.message.ImMessage;

public class ImGamemateChatNotifyClearMessage extends ImMessage
{
	public static final String TYPE_GAMEMATE_CHAT_NOTIFY_CLEAR_MESSAGE = "ImGamemateChatNotifyClearMessage";

	// 目标Uid
	private long targetUid = -1;

	@Override
	public String getType()
	{
		return ImGamemateChatNotifyClearMessage.TYPE_GAMEMATE_CHAT_NOTIFY_CLEAR_MESSAGE;
	}

	/**
	 * Returns -1 when no uid was set.
	 */
	public long getTargetUid()
	{
		return targetUid;
	}

	public void setTargetUid(long targetUid)
	{
		this.targetUid = targetUid;
	}

	@Override
	public String toString()
	{
		return "ImGamemateChatNotifyClearMessage [targetUid=" + targetUid + "]";
	}

}
