/*
 * Holds one order's fields and its nested OrderMeta as plain get/set pairs with no checks; every
 * reference field starts non-null (empty strings and a fresh OrderMeta), so a new object can be
 * read and printed before anything is set.
 */
package tv.miroro.im.client.order;

/**
 * An order as the IM order notice carries it (id, state, card texts, meta); the one OrderInfo that
 * the order screens and chat bodies use.
 */
public class OrderInfo {
	private String id = "";
	/**
	 * -999 stays until setState is called, so it marks an order whose state was never filled in.
	 */
	private int state = -999;
	private String icon = "";
	private String title = "";
	private String desc = "";
	/**
	 * Never null on a new object, but setMeta stores whatever it is given, including null, which
	 * toString then prints as meta=null.
	 */
	private OrderMeta meta = new OrderMeta();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public OrderMeta getMeta() {
		return meta;
	}

	public void setMeta(OrderMeta meta) {
		this.meta = meta;
	}

	public static class OrderMeta {
		private String name = "";
		/**
		 * Both times start at 0 and are kept exactly as set; the class does no conversion or
		 * checking on them.
		 */
		private long cancelTime;
		private long remainFinishTime;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public long getCancelTime() {
			return cancelTime;
		}

		public void setCancelTime(long cancelTime) {
			this.cancelTime = cancelTime;
		}

		public long getRemainFinishTime() {
			return remainFinishTime;
		}

		public void setRemainFinishTime(long remainFinishTime) {
			this.remainFinishTime = remainFinishTime;
		}

		@Override
		public String toString() {
			return "OrderMeta [" + "name=" + name + ", " + "cancelTime=" + cancelTime + ", " + "remainFinishTime=" + remainFinishTime + "]";
		}
	}

	@Override
	public String toString() {
		return "OrderInfo [" + "id=" + id + ", " + "state=" + state + ", " + "icon=" + icon + ", " + "title=" + title + ", " + "desc=" + desc + ", " + "meta=" + meta + "]";
	}
}
