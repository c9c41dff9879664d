/*
 * User chat message with a content string, its own type name and no other fields; shaped like the
 * text message but a distinct type.
 */
package tv.miroro.im.client.message.category.chat;

public class ImUserUnSupportChatMessage extends ImUserChatMessage {
	public static final String TYPE = "ImUserUnSupportChatMessage";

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
		return "ImUserUnSupportChatMessage [" + "content=" + content + "]" + super.toString();
	}
}
