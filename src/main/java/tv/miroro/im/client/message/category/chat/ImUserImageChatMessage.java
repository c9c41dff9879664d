/*
 * An image chat message: three image address strings (picture, normal, thumbnail), the width and
 * height, both starting at 0, and cas, all on top of the user chat fields.
 */
package tv.miroro.im.client.message.category.chat;

public class ImUserImageChatMessage extends ImUserChatMessage {
	public static final String TYPE = "ImUserImageChatMessage";

	private String picture = "";
	private String normal = "";
	private String thumbnail = "";
	private int width;
	private int height;
	private String cas = "";

	@Override
	public String getType() {
		return TYPE;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getNormal() {
		return normal;
	}

	public void setNormal(String normal) {
		this.normal = normal;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getCas() {
		return cas;
	}

	public void setCas(String cas) {
		this.cas = cas;
	}

	@Override
	public String toString() {
		// Output reads the image part, then the ImUserChatMessage part, then the ImMessage part,
		// since each toString appends its parent's.
		return "ImUserImageChatMessage [" + "picture=" + picture + ", " + "normal=" + normal + ", " + "thumbnail=" + thumbnail + ", " + "width=" + width + ", " + "height=" + height + ", " + "cas=" + cas + "]" + super.toString();
	}
}
