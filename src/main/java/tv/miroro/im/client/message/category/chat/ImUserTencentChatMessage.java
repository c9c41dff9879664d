/*
 * A chat message variant that adds a sender user, a medal list and a navigation target to the
 * shared chat fields. ImUserTencentChatMessageJsonDeserializer fills it, and it reports a fixed
 * type string.
 */
package tv.miroro.im.client.message.category.chat;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.im.client.model.Medal;
import tv.miroro.im.client.nav.NavItem;
import tv.miroro.im.client.user.ImUser;

public class ImUserTencentChatMessage extends ImUserChatMessage {

	public static final String TYPE_IM_USER_TENCENT_CHAT_MESSAGE = "ImUserTencentChatMessage";

	/**
	 * All three fields start as fresh, empty objects, so getters never return null unless a setter
	 * is given null. The deserializer relies on this and leaves the medal list untouched when the
	 * payload has none.
	 */
	private ImUser from = new ImUser();

	private List<Medal> medalList = new ArrayList<>();

	private NavItem navItem = new NavItem();

	public ImUserTencentChatMessage() {
	}

	@Override
	public String getType() {
		return TYPE_IM_USER_TENCENT_CHAT_MESSAGE;
	}

	public List<Medal> getMedalList() {
		return medalList;
	}

	public void setMedalList(List<Medal> medalList) {
		this.medalList = medalList;
	}

	public ImUser getFrom() {
		return from;
	}

	public void setFrom(ImUser from) {
		this.from = from;
	}

	public NavItem getNavItem() {
		return navItem;
	}

	public void setNavItem(NavItem navItem) {
		this.navItem = navItem;
	}

	@Override
	public String toString() {
		// This class's fields come first, followed by the superclass's string.
		return "ImUserTencentChatMessage{" +
				"from=" + from +
				", medalList=" + medalList +
				"，navItem=" + navItem +
				"} " + super.toString();
	}
}
