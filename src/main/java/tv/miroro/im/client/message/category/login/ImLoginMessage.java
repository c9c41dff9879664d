/*
 * Carries five credential strings, all empty by default, so a value the caller leaves unset is
 * still written as an empty string, not dropped, by JsonObject's bean form.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.message.ImMessage;

/**
 * Sent first on a new connection, with the client's credentials.
 */
public class ImLoginMessage extends ImMessage {
	public static final String TYPE_IM_LOGIN_MESSAGE = "ImLoginMessage";

	private String appKey = "";
	private String appSource = "";
	private String appVersion = "";
	private String identify = "";
	private String token = "";

	@Override
	public String getType() {
		// The constant is named TYPE_IM_LOGIN_MESSAGE, not TYPE as in the other message classes.
		return TYPE_IM_LOGIN_MESSAGE;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppSource() {
		return appSource;
	}

	public void setAppSource(String appSource) {
		this.appSource = appSource;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		// Leaves out token, though getToken makes it part of the bean form.
		return "ImLoginMessage [appKey=" + appKey + ", appSource=" + appSource + ", appVersion="
				+ appVersion + ", identify=" + identify + "]";
	}
}
