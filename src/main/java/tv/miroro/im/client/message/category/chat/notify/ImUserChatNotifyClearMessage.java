/*
 * Message type for a chat notify clear event that carries one target user id, which the matching
 * deserializer sets after construction; getType always returns the fixed string below.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

public class ImUserChatNotifyClearMessage extends ImMessage
{
	/**
	 * getType returns this constant, and its text equals the class's simple name.
	 */
	public static final String TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE = "ImUserChatNotifyClearMessage";

	// 目标Uid
	private long targetUid = -1;

	@Override
	public String getType()
	{
		return ImUserChatNotifyClearMessage.TYPE_USER_CHAT_NOTIFY_CLEAR_MESSAGE;
	}

	/**
	 * Returns the -1 default until setTargetUid is called.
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
		return "ImUserChatNotifyClearMessage [targetUid=" + targetUid + "]";
	}

}
