/*
 * Message telling that a user left a gamemate chat, carrying one target user id and the fixed type
 * string that getType returns.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 用户离开
 *
 */
public class ImGamemateLeaveChatMessage extends ImMessage
{
	public static final String TYPE_GAMEMATE_LEAVE_CHAT_MESSAGE = "ImGamemateLeaveChatMessage";

	// 目标Uid
	private long targetUid = -1;

	@Override
	public String getType()
	{
		return ImGamemateLeaveChatMessage.TYPE_GAMEMATE_LEAVE_CHAT_MESSAGE;
	}

	/**
	 * Yields the -1 default until setTargetUid is called.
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
		return "ImGamemateLeaveChatMessage [targetUid=" + targetUid + "]";
	}

}
