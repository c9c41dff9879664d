/*
 * Drops grouped and single-chat messages without any action and prints only mic-room message lists
 * to standard output; it is ClientConfig's default message listener.
 */
package tv.miroro.im.client.config.defaults;

import java.util.List;
import java.util.Map;

import tv.miroro.im.client.app.AppImMessageListener;
import tv.miroro.im.client.message.ImMessage;

public class DefaultMessageListener implements AppImMessageListener {

	@Override
	public void onMessageReceived(Map<Integer, List<ImMessage>> messageTypeWithMessages) {
	}
	
	@Override
	public void onSingleChatMessageReceived(List<ImMessage> imMessages) {
		
	}
	
	@Override
	public void onMicRoomMessageReceived(List<ImMessage> imMessages) {
		System.out.println("[DummyAppImMessageListener, mic ]:"
				+ imMessages);
	}
}
