/*
 * Message telling that a user came online in a gamemate chat; it holds one target user id,
 * defaulting to -1, and getType returns the constant below.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 用户上线
 *
 */
public class ImGamemateOnChatMessage extends ImMessage
{
	/**
	 * Same text as the class's simple name.
	 */
	public static final String TYPE_GAMEMATE_ON_CHAT_MESSAGE = "ImGamemateOnChatMessage";

	// 目标Uid
	private long targetUid = -1;

	@Override
	public String getType()
	{
		return ImGamemateOnChatMessage.TYPE_GAMEMATE_ON_CHAT_MESSAGE;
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
		return "ImGamemateOnChatMessage [targetUid=" + targetUid + "]";
	}

}
