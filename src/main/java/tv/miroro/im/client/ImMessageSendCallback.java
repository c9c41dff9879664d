/*
 * Two-branch callback; each branch also receives the ImMessage it concerns, so one callback
 * instance can tell several sends apart.
 */
package tv.miroro.im.client;

import tv.miroro.im.client.message.ImMessage;

/**
 * Result of ImClientExecutor.send: success once the message is queued for writing, error with the
 * client state when it is not logged in.
 */
public interface ImMessageSendCallback {
	void onSuccess(ImMessage message);

	void onError(ErrorResponse errorResponse, ImMessage message);
}
