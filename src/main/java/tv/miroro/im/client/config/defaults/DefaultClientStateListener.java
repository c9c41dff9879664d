/*
 * Prints each state code and message it receives to standard output; it is the default target of
 * ImClientExecutor.setImClientState notifications.
 */
package tv.miroro.im.client.config.defaults;

import tv.miroro.im.client.app.AppImClientStateListener;

public class DefaultClientStateListener implements AppImClientStateListener {

	@Override
	public void onStateChanged(int stateCode, String stateMessage) {
		System.out.println("[DummyAppImClientStateListener]: stateCode:"
				+ stateCode + ". stateMessage:" + stateMessage);
	}
}
