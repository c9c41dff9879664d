/*
 * Text chat message with its own type name and an extraMessage string; its TYPE hides the parent's
 * constant, so each class's TYPE matches its own getType.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage;

public class ImGamemateTextChatMessage extends ImUserTextChatMessage {
	public static final String TYPE = "ImGamemateTextChatMessage";

	private String extraMessage = "";

	@Override
	public String getType() {
		return TYPE;
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
	}

	@Override
	public String toString() {
		return "ImGamemateTextChatMessage [" + "extraMessage=" + extraMessage + "]" + super.toString();
	}
}
