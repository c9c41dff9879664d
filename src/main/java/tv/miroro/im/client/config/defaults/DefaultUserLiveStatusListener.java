/*
 * Ignores every live-status change it receives; it is ClientConfig's preset until
 * setUserLiveStatusListener replaces it.
 */
package tv.miroro.im.client.config.defaults;

import tv.miroro.im.client.app.AppImUserLiveStatusListener;
import tv.miroro.im.client.message.category.user.ImUserLiveStatusMessage;

public class DefaultUserLiveStatusListener implements
		AppImUserLiveStatusListener {

	@Override
	public void onLiveStatusChanged(ImUserLiveStatusMessage message) {
	}

}
