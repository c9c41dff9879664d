/*
 * One callback for every state change; branch on stateCode, with stateMessage carrying the text.
 */
package tv.miroro.im.client.app;

/**
 * Told of every client state change (0 logged in, 403 refused, 500, 900, 901, 1000 logged out).
 */
public interface AppImClientStateListener {
	void onStateChanged(int stateCode, String stateMessage);
}
