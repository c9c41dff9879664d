/*
 * Plain message for a gamemate system notification: recipient uid, creation time, category, unread
 * count and preview text. ImGamemateSystemNotifyMessageJsonDeserializer fills all five through the
 * setters, and any value left unset keeps the default given here. getType returns a fixed type
 * string, and toString joins all five fields into one string.
 */
package tv.miroro.im.client.message.category.gamemate.notify;

import tv.miroro.im.client.message.ImMessage;

/**
 * 'Gamemate' 系统通知消息实体
 */

public class ImGamemateSystemNotifyMessage extends ImMessage {

    public static final String TYPE_GAMEMATE_SYSTEM_NOTIFY_MESSAGE = "ImGamemateSystemNotifyMessage";

    /**
     * The only category constant defined here, and the starting value of category.
     */
    public static final int CATYPE_SYSTEM = 1;  // 系统

    /**
     * toUid and createdTime start at 0, not the -1 used by the target uid message types.
     */
    private long toUid = 0;

    private long createdTime = 0;
    
    private int category = CATYPE_SYSTEM;
    
    private int unreadCount = 0;

    private String previewContent = "";

    @Override
    public String getType() {
        return TYPE_GAMEMATE_SYSTEM_NOTIFY_MESSAGE;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
    
    public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(String previewContent) {
        this.previewContent = previewContent;
    }

    @Override
    public String toString() {
        return "ImGamemateSystemNotifyMessage {toUid="+toUid+"createdTime="+createdTime+"category="+category+"unreadCount="+unreadCount+"previewContent="+previewContent+"}";
    }
}
