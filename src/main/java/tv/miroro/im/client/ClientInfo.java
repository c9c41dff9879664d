/*
 * Holds the client's five credential and app strings and turns them into a name-to-value map for
 * message heads. The fields start as empty strings, so an unset value is sent as "" rather than
 * being left out.
 */
package tv.miroro.im.client;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in client's credentials and app details, sent with the login message and, as meta,
 * in the head of every message.
 */
public class ClientInfo {
	private String token = "";
	private String appKey = "";
	private String appSource = "";
	private String appVersion = "";
	private String identify = "";

	public String getToken() {
		return token;
	}

	/**
	 * Setters accept null. getMeta still sends "" for a null value, but the getter returns null.
	 */
	public void setToken(String token) {
		this.token = token;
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

	/** The common parameters, by name; a null value is sent as an empty string. */
	public Map<String, String> getMeta() {
		// A new map is made on each call, so a caller can add to it without changing this object;
		// the keys are the field names.
		Map<String, String> meta = new HashMap<>();
		meta.put("token", token == null ? "" : token);
		meta.put("appKey", appKey == null ? "" : appKey);
		meta.put("appSource", appSource == null ? "" : appSource);
		meta.put("appVersion", appVersion == null ? "" : appVersion);
		meta.put("identify", identify == null ? "" : identify);
		return meta;
	}

	@Override
	public String toString() {
		// Prints every field, the token included.
		return "ClientInfo [token=" + token + ", appKey=" + appKey + ", appSource=" + appSource
				+ ", appVersion=" + appVersion + ", identify=" + identify + "]";
	}
}
