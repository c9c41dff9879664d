/*
 * Carries an integer code in what plus an optional payload, and the companion constants give the
 * order-related codes to compare against what.
 */
package tv.miroro.play.data.event

class Event(val what: Int, val obj: Any?) {
	companion object {
		const val ORDER_NEW_ORDER = 1           //新订单
		const val ORDER_ORDER_AGREE = 2         //订单接受或忽略

		const val ORDER_HIDE_NEW_ORDER_DIALOG = 3    //隐藏新订单弹框
		const val ORDER_HIDE_AGREE_DIALOG = 4       //隐藏订单接受或忽略弹框
		const val ORDER_STATUS_CHANGED = 5       //订单状态切换
		const val ORDER_RATING_SUCCESS = 6
	}
}
