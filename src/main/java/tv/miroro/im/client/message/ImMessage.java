/*
 * Holds the fields every message shares, starting as empty strings and 0 so none begins null;
 * subclasses add their own fields and return their type name from getType, which as a public
 * getter also becomes the type property in JsonObject's bean form.
 */
package tv.miroro.im.client.message;

/**
 * Base of every IM message. getType() names the message on the wire ("type"); the other fields
 * are the ones every message may carry.
 */
public abstract class ImMessage {
	private String imClientId = "";
	private int targetType = 0;
	private String extraInfo = "";
	private String unSupportTips = "";

	public abstract String getType();

	public String getImClientId() {
		return imClientId;
	}

	public void setImClientId(String imClientId) {
		this.imClientId = imClientId;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getUnSupportTips() {
		return unSupportTips;
	}

	public void setUnSupportTips(String unSupportTips) {
		this.unSupportTips = unSupportTips;
	}

	@Override
	public String toString() {
		return "ImMessage [type=" + getType() + ", imClientId=" + imClientId + ", targetType="
				+ targetType + ", extraInfo=" + extraInfo + "]";
	}
}
