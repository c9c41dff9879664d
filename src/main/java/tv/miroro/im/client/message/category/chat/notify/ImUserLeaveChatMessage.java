/*
 * Message for a user leaving a chat, holding only the target user id; apart from names, its
 * fields, getType constant and toString match the clear and on-chat message types.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

public class ImUserLeaveChatMessage extends ImMessage
{
	public static final String TYPE_USER_LEAVE_CHAT_MESSAGE = "ImUserLeaveChatMessage";

	// 目标Uid
	private long targetUid = -1;

	@Override
	public String getType()
	{
		return ImUserLeaveChatMessage.TYPE_USER_LEAVE_CHAT_MESSAGE;
	}

	/**
	 * Returns -1 while no target uid has been set.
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
		return "ImUserLeaveChatMessage [targetUid=" + targetUid + "]";
	}

}
