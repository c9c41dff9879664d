/*
 * A chat message variant that carries text content and a navigation target and reports a fixed
 * type string. ImUserAssistantChatMessageJsonDeserializer fills it.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.nav.NavItem;

public class ImUserAssistantChatMessage extends ImUserChatMessage {

	public static final String TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE = "ImUserAssistantChatMessage";

	/**
	 * Both fields start non-null, an empty string and a fresh NavItem, so the getters return
	 * usable values before any setter runs. The setters store whatever they are given.
	 */
	private String content = "";

	private NavItem navItem = new NavItem();

	@Override
	public String getType() {
		return TYPE_IM_USER_ASSISTANT_CHAT_MESSAGE;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
		return "ImUserAssistantChatMessage{" +
				"content='" + content + '\'' +
				", navItem=" + navItem +
				"} " + super.toString();
	}
}
