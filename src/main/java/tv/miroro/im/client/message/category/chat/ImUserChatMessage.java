/*
 * Abstract base for user chat messages: adds id, the sending ImUser, toUid, a new flag, creation
 * time and the relation and settings ints to the ImMessage fields, and leaves getType to the text,
 * image, audio, share and unsupported subclasses.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

public abstract class ImUserChatMessage extends ImMessage {
	private long id;
	private ImUser user = new ImUser();
	private long toUid;
	private boolean newMessage;
	private long createdTime;
	/**
	 * relation and settings start at -1, unlike the other numeric fields, which start at 0.
	 */
	private int relation = -1;
	private int settings = -1;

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

	public long getToUid() {
		return toUid;
	}

	public void setToUid(long toUid) {
		this.toUid = toUid;
	}

	/**
	 * Named isNew with a boolean return, so JsonObject's bean form writes it as the property new;
	 * the field is newMessage because new is a Java keyword.
	 */
	public boolean isNew() {
		return newMessage;
	}

	public void setNew(boolean newMessage) {
		this.newMessage = newMessage;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getSettings() {
		return settings;
	}

	public void setSettings(int settings) {
		this.settings = settings;
	}

	@Override
	public String toString() {
		return "ImUserChatMessage [" + "id=" + id + ", " + "user=" + user + ", " + "toUid=" + toUid + ", " + "new=" + newMessage + ", " + "createdTime=" + createdTime + ", " + "relation=" + relation + ", " + "settings=" + settings + "]" + super.toString();
	}
}
