/*
 * Audio chat message under its own type name; only getType differs from ImUserAudioChatMessage.
 */
package tv.miroro.im.client.message.category.gamemate.chat;

import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage;

public class ImGamemateAudioChatMessage extends ImUserAudioChatMessage {
	public static final String TYPE = "ImGamemateAudioChatMessage";

	@Override
	public String getType() {
		return TYPE;
	}
}
