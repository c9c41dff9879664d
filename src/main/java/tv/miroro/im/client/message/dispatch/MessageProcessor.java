/*
 * One processor may list several types; register maps each of them to the same instance.
 */
package tv.miroro.im.client.message.dispatch;

import tv.miroro.im.client.message.ImMessage;

/**
 * Handles the received messages of the types it names; registered in ImMessageDispatcher.
 */
public interface MessageProcessor {
	String[] getSupportedTypes();

	void process(ImMessage message);
}
