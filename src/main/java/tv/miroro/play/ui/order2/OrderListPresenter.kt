/*
 * Loads one order type's list page by page for an OrderListFragment, using a breakpoint cursor
 * returned by the server. Each successful response appends its items to orderDetails and stores
 * the next cursor. Callbacks touch the fragment only while hasValue() is true. They report through
 * onEmptyEvent codes, refreshList or handleResult.
 */
package tv.miroro.play.ui.order2

import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.OrderDetailBean
import tv.miroro.play.data.bean.OrderListBean
import tv.miroro.zues.utils.JsonUtils

class OrderListPresenter : ValueHolder<OrderListFragment>() {
    var page: Int = 0
    /**
     * Set through setType before loading, and sent with every request.
     */
    private var orderType: Int = 1
    var breakpoint: String? = null
    val orderDetails = mutableListOf<OrderDetailBean>()

    fun setType(type: Int) {
        orderType = type
    }

    fun loadOrders(reset: Boolean) {
        if (reset)
            // An empty breakpoint requests the first page. It also tells onSuccess to clear
            // orderDetails before the new items go in.
            this.breakpoint = ""

        PlayApi.getOrderList(breakpoint, orderType, object : HttpCallback() {
            override fun onStart() {
                if (hasValue())
                    value?.onEmptyEvent(1)
            }

            override fun onSuccess(body: String?, jsonObject: JSONObject?) {
                if (hasValue()) {
                    val response: Response<OrderListBean>? = JsonUtils.fromJson(body, OrderListResponseType().type)
                    if (response?.data != null) {
                        value?.onEmptyEvent(2)

                        // A null breakpoint, as before any load, also counts as a first page, so
                        // the old items are dropped.
                        if (breakpoint.isNullOrEmpty())
                            orderDetails.clear()

                        response.data?.apply {
                            orderDetails.addAll(items ?: mutableListOf())
                        }

                        value?.refreshList()
                        // The list is refreshed before the cursor advances. The next
                        // loadOrders(false) sends this value, and a null from the server makes
                        // that next load clear the list again.
                        breakpoint = response.data?.breakpoint

                    } else value?.onEmptyEvent(6)
                }
            }

            override fun onFailure(code: Int, message: String?, detail: String?) {
                if (hasValue()) {
                    value?.handleResult(true, code, message)
                }
            }
        })
    }
}
