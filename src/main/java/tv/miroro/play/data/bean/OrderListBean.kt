/*
 * Holds one page of order details along with a nullable breakpoint string.
 */
package tv.miroro.play.data.bean

data class OrderListBean(
        var items: ArrayList<OrderDetailBean>?,
        var breakpoint: String?
)
