/*
 * Message for a user coming onto a chat, identified only by targetUid, which keeps its -1 default
 * until setTargetUid runs.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

public class ImUserOnChatMessage extends ImMessage
{
	/**
	 * getType returns this constant, which spells out the class's simple name.
	 */
	public static final String TYPE_USER_ON_CHAT_MESSAGE = "ImUserOnChatMessage";

	// 目标Uid
	private long targetUid = -1;

	@Override
	public String getType()
	{
		return ImUserOnChatMessage.TYPE_USER_ON_CHAT_MESSAGE;
	}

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
		return "ImUserOnChatMessage [targetUid=" + targetUid + "]";
	}

}
