/*
 * Plain text chat message: one content string, empty by default, on top of the shared user chat
 * fields.
 */
package tv.miroro.im.client.message.category.chat;

public class ImUserTextChatMessage extends ImUserChatMessage {
	public static final String TYPE = "ImUserTextChatMessage";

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
		return "ImUserTextChatMessage [" + "content=" + content + "]" + super.toString();
	}
}
