/*
 * Image chat message under its own type name; instanceof ImUserImageChatMessage still holds for
 * it.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage;

public class ImGamemateImageChatMessage extends ImUserImageChatMessage {
	public static final String TYPE = "ImGamemateImageChatMessage";


	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String toString() {
		// Adds an empty bracket pair before the parent's text.
		return "ImGamemateImageChatMessage [" + "" + "]" + super.toString();
	}
}
