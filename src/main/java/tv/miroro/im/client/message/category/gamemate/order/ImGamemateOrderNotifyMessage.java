/*
 * Order notification message carrying the acting user, a target user id, a creation time, a
 * display style and an OrderInfo. user and orderInfo start as new objects, so their getters return
 * non-null until a setter stores null. The deserializer writes order data into the OrderInfo that
 * getOrderInfo returns rather than replacing it.
 */
package tv.miroro.im.client.message.category.gamemate.order;

import tv.miroro.im.client.order.OrderInfo;
import tv.miroro.im.client.message.ImMessage;
import tv.miroro.im.client.user.ImUser;

/**
 * 订单通知
 */
public class ImGamemateOrderNotifyMessage extends ImMessage
{
	public static final String TYPE_GAMEMATE_ORDER_NOTIFY_MESSAGE = "ImGamemateOrderNotifyMessage";

	/**
	 * 订单的三种style
	 */
	public static final int TYPE_DIALOG = 1; // 使用弹窗显示
	public static final int TYPE_BARRIER = 2; // 使用弹幕显示
	public static final int TYPE_TEXT = 3; // 使用文本消息显示

	/**
	 * 操作user
	 */
	private ImUser user = new ImUser();

	/**
	 * 目标用户id
	 */
	private long toUid = -1L;
	
	/**
     * 创建时间
     */
    private long createdTime = 0L;

	/**
	 * 展示类型
	 */
	private int style = 0;

	/**
	 * 订单信息
	 */
	private OrderInfo orderInfo = new OrderInfo();

	@Override
	public String getType()
	{
		return ImGamemateOrderNotifyMessage.TYPE_GAMEMATE_ORDER_NOTIFY_MESSAGE;
	}

	public ImUser getUser()
	{
		return user;
	}

	public void setUser(ImUser user)
	{
		this.user = user;
	}

	public long getToUid()
	{
		return toUid;
	}

	public void setToUid(long toUid)
	{
		this.toUid = toUid;
	}
	
	public long getCreatedTime()
	{
		return createdTime;
	}

	public void setCreatedTime(long createdTime)
	{
		this.createdTime = createdTime;
	}
	
	/**
	 * style defaults to 0, which matches none of TYPE_DIALOG, TYPE_BARRIER or TYPE_TEXT, so an
	 * unset style selects no display constant.
	 */
	public int getStyle()
	{
		return style;
	}

	public void setStyle(int style)
	{
		this.style = style;
	}
	
	public OrderInfo getOrderInfo()
	{
		return orderInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo)
	{
		this.orderInfo = orderInfo;
	}

	/**
	 * Needs user and orderInfo to be non-null, since it calls toString on both directly.
	 */
	@Override
	public String toString()
	{
		return "ImGamemateOrderNotifyMessage{" + "user=" + user.toString() + "toUid=" + toUid + "createdTime="
				+ createdTime + "style=" + style + "orderInfo=" + orderInfo.toString() + "}";
	}
}
