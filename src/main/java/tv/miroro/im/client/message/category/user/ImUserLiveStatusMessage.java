/*
 * Carries only the user whose status changed; the dispatcher hands it straight to the live status
 * listener instead of the message listener.
 */
package tv.miroro.im.client.message.category.user;

import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

public class ImUserLiveStatusMessage extends ImMessage {
	public static final String TYPE = "ImUserLiveStatusMessage";

	private ImUser user = new ImUser();

	@Override
	public String getType() {
		return TYPE;
	}

	public ImUser getUser() {
		return user;
	}

	public void setUser(ImUser user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return "ImUserLiveStatusMessage [" + "user=" + user + "]" + super.toString();
	}
}
