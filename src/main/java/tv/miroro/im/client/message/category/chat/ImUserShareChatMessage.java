/*
 * Chat message that carries a NavItem card; navItem starts as an empty NavItem, so getNavItem does
 * not return null before a setter supplies one.
 */
package tv.miroro.im.client.message.category.chat;

import tv.miroro.im.client.nav.NavItem;

public class ImUserShareChatMessage extends ImUserChatMessage {
	public static final String TYPE = "ImUserShareChatMessage";

	private NavItem navItem = new NavItem();

	@Override
	public String getType() {
		return TYPE;
	}

	public NavItem getNavItem() {
		return navItem;
	}

	public void setNavItem(NavItem navItem) {
		this.navItem = navItem;
	}

	@Override
	public String toString() {
		return "ImUserShareChatMessage [" + "navItem=" + navItem + "]" + super.toString();
	}
}
