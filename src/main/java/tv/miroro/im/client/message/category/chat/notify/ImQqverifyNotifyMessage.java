/*
 * Notification with a single content string; it extends ImMessage directly, so it has none of the
 * user chat fields such as id or user.
 */
package tv.miroro.im.client.message.category.chat.notify;

import tv.miroro.im.client.message.ImMessage;

public class ImQqverifyNotifyMessage extends ImMessage {
	public static final String TYPE = "ImQqverifyNotifyMessage";

	private String content = "";

	@Override
	public String getType() {
		return TYPE;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "ImQqverifyNotifyMessage [" + "content=" + content + "]" + super.toString();
	}
}
