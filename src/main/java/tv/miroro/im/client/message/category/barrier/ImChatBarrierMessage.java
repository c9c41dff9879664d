/*
 * A chat message with its own id, content, creation time, code, chatType, targetKey and sending
 * user; it extends ImMessage directly, so it shares none of the ImUserChatMessage fields or
 * behaviour.
 */
package tv.miroro.im.client.message.category.barrier;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

public class ImChatBarrierMessage extends ImMessage {
	public static final String TYPE = "ImChatBarrierMessage";

	private int chatType;
	private String targetKey = "";
	private String content = "";
	private long createdTime;
	private int code;
	private long id;
	/**
	 * Starts as an empty ImUser, not null, so getUser can be read before setUser is called.
	 */
	private ImUser user = new ImUser();

	@Override
	public String getType() {
		return TYPE;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ImUser getUser() {
		return user;
	}

	public void setUser(ImUser user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// Prints its own fields, then the user through ImUser's toString, then the shared
		// ImMessage fields.
		return "ImChatBarrierMessage [" + "chatType=" + chatType + ", " + "targetKey=" + targetKey + ", " + "content=" + content + ", " + "createdTime=" + createdTime + ", " + "code=" + code + ", " + "id=" + id + ", " + "user=" + user + "]" + super.toString();
	}
}
