/*
 * Server reply to a login, with a result code and text.
 */
package tv.miroro.im.client.message.category.login;

import tv.miroro.im.client.message.ImMessage;

public class ImLoginReplyMessage extends ImMessage {
	public static final String TYPE = "ImLoginReplyMessage";

	private int code;
	private String message = "";

	@Override
	public String getType() {
		return TYPE;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Reads imClientId through the getter, since the field is private to ImMessage; targetType
		// and extraInfo are not printed.
		return "ImLoginReplyMessage [code=" + code + ", message=" + message + ", imClientId=" + getImClientId() + "]";
	}
}
