/*
 * Called once per live status message, with the message carrying the user object.
 */
package tv.miroro.im.client.app;

import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;

/**
 * Told when a user goes online or offline.
 */
public interface AppImUserLiveStatusListener {
	void onLiveStatusChanged(ImUserLiveStatusMessage message);
}
