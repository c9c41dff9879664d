/*
 * Plain bean describing a room: its id, name, game name, counts, display value and an admin user.
 * Numbers start at 0, strings empty and admin as an empty ImUser, so no getter returns null until
 * a setter stores one.
 */
package tv.miroro.im.client.message.category.mic;

import tv.miroro.im.client.user.ImUser;

public class MicRoom {
	/**
	 * roomId is an int here, while NavItem.Meta keeps a long roomId.
	 */
	private int roomId;
	private String name = "";
	private int onlineCount;
	private int capacity;
	private int display;
	private String gameName = "";
	private ImUser admin = new ImUser();

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public ImUser getAdmin() {
		return admin;
	}

	public void setAdmin(ImUser admin) {
		this.admin = admin;
	}

	@Override
	public String toString() {
		// admin is printed through ImUser's toString.
		return "MicRoom [" + "roomId=" + roomId + ", " + "name=" + name + ", " + "onlineCount=" + onlineCount + ", " + "capacity=" + capacity + ", " + "display=" + display + ", " + "gameName=" + gameName + ", " + "admin=" + admin + "]";
	}
}
