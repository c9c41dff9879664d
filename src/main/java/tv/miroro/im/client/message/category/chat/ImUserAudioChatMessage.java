/*
 * Adds a duration and url to the user chat fields; the setter takes a double while the getter
 * returns an int.
 */
package tv.miroro.im.client.message.category.chat;

/**
 * Voice chat message: the uploaded file's url and its length in whole seconds.
 */
public class ImUserAudioChatMessage extends ImUserChatMessage {
	public static final String TYPE = "ImUserAudioChatMessage";

	private int duration;
	private String url = "";

	@Override
	public String getType() {
		return TYPE;
	}

	public int getDuration() {
		return duration;
	}

	/** The server may send the length with a fraction; it is rounded to whole seconds. */
	public void setDuration(double duration) {
		// Math.round rounds halves up, so 2.5 becomes 3 and 2.4 becomes 2, and the long result is
		// then cast to int.
		this.duration = (int) Math.round(duration);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "ImUserAudioChatMessage [duration=" + duration + ", url=" + url + "]" + super.toString();
	}
}
