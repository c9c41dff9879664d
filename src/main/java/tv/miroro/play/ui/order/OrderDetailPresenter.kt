/*
 * Drives an order detail screen by fetching one order by orderId, caching the parsed OrderBean and
 * pushing changes to the held OrderDetailActivity. loadOrderDetail fills order first. The accept,
 * reject, cancel, finish and start-now actions each post a request and, on success, write the
 * state the server returns back into that cached order. updateOrderState and
 * handleEvaluationUpdate take pushed updates and patch the same cached order before redrawing.
 * Callbacks reach the view only through the nullable value, so a detached view makes them skip the
 * redraw.
 */
package tv.miroro.play.ui.order

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.common.base.ValueHolder
import java.lang.reflect.Type
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.im.client.order.OrderInfo
import tv.miroro.internal.core.utils.StringUtils
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.Evaluation
import tv.miroro.play.data.bean.OrderBean
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.JsonUtils

/**
 * Holds the screen as value; orderId fixes which order every request refers to.
 */
class OrderDetailPresenter(val orderId: String) : ValueHolder<OrderDetailActivity>() {
    /**
     * Uptime in milliseconds of the last successful load or start-now request; zero until one of
     * them succeeds.
     */
    var lastUpdateTime: Long = 0
    /**
     * Null until loadOrderDetail parses a response with data; while null, pushed updates are
     * ignored and the action callbacks cannot store a new state.
     */
    var order: OrderBean? = null
    val orderInfoItems: MutableList<OrderBean.OrderInfoItem> = ArrayList()
    /**
     * Built once and shared by the five action callbacks, whose responses carry the new state as a
     * string in data.
     */
    private val responseType: Type = object : TypeToken<Response<String>>() {}.type

    fun updateOrderState(orderInfo: OrderInfo) {
        val currentOrder = order
        // Only an update for the cached order is applied; an OrderInfo with another id leaves
        // order untouched and causes no redraw.
        if (currentOrder != null && StringUtils.isEqual(orderInfo.id, currentOrder.orderId)) {
            currentOrder.state = orderInfo.state
            // remainFinishTime is copied only when the new state is 2 and the cached order has
            // meta; no other field of orderInfo is taken.
            if (orderInfo.state == 2) {
                currentOrder.meta?.remainFinishTime = orderInfo.meta?.remainFinishTime
            }
            value?.updateOrderDetail(currentOrder)
        }
    }

    fun handleEvaluationUpdate(pair: Pair<*, *>) {
        // The pair is untyped, so a wrong first or second element turns the whole update into a
        // silent no-op.
        val uid = pair.first as? String ?: return
        val evaluation = pair.second as? Evaluation ?: return
        val currentOrder = order
        // uid is matched against orderId, not against the cached order's own id; only the player
        // and footer parts are redrawn, not the full detail.
        if (currentOrder != null && uid == orderId) {
            currentOrder.evaluation = evaluation
            value?.player(currentOrder)
            value?.footer(currentOrder)
        }
    }

    fun loadOrderDetail() {
        PlayApi.getOrder(orderId, object : HttpCallback() {
            override fun onStart() {
                value?.showStatus(1)
            }

            override fun onSuccess(data: String?, extra: JSONObject?) {
                val resue: Response<OrderBean>?
                if (hasValue()) {
                    resue = JsonUtils.fromJson<Response<OrderBean>>(data, object : TypeToken<Response<OrderBean>>() {}.type)
                    if (resue != null && resue.data != null) {
                        lastUpdateTime = SystemClock.uptimeMillis()
                        order = resue.data
                        value?.showStatus(2)
                        if (value != null) {
                            // The early return is the only success exit; a missing data field, an
                            // unparsable body or a view gone after showStatus(2) all fall through
                            // to onFailure with code -1 and the response message, if any.
                            order?.let {
                                value?.updateOrderDetail(it)
                                return
                            }
                        }
                    }
                    onFailure(-1, resue?.message, data)
                }
            }

            // Also called from onSuccess, so parse failures and network errors reach the view
            // through the same showApiError call.
            override fun onFailure(error: Int, msg: String?, errObj: String?) {
                if (hasValue()) {
                    value?.showApiError(true, error, msg)
                }
            }
        })
    }

    fun acceptOrder() {
        PlayApi.receiveOrder(orderId, object : HttpCallback() {
            override fun onStart() {}

            override fun onSuccess(data: String?, extra: JSONObject?) {
                if (hasValue()) {
                    val reuse = JsonUtils.fromJson<Response<String>>(data, responseType)
                    // -9999 marks a missing or unparsable state
                    val state = AppContext.parseInt(reuse?.data, -9999)
                    // Example: data "3" stores state 3 and reports success with code 0; data null
                    // or "abc" yields the sentinel and a failure with code -1 and an empty
                    // message.
                    if (state == -9999) {
                        value?.acceptOrder(false, -1, "")
                    } else {
                        // If order is still null the new state is lost, but success is still
                        // reported.
                        order?.state = state
                        value?.acceptOrder(true, 0, "")
                    }
                }
            }

            override fun onFailure(error: Int, msg: String?, errObj: String?) {
                // Unlike onSuccess this does not check hasValue(); the safe call alone skips a missing
                // view.
                value?.acceptOrder(false, error, msg)
            }
        })
    }

    /**
     * Same flow as acceptOrder, reporting through rejectOrder on the view.
     */
    fun rejectOrder() {
        PlayApi.rejectOrder(orderId, object : HttpCallback() {
            override fun onStart() {}

            override fun onSuccess(data: String?, extra: JSONObject?) {
                if (hasValue()) {
                    val reuse = JsonUtils.fromJson<Response<String>>(data, responseType)
                    val state = AppContext.parseInt(reuse?.data, -9999)
                    if (state == -9999) {
                        value?.rejectOrder(false, -1, "")
                    } else {
                        order?.state = state
                        value?.rejectOrder(true, 0, "")
                    }
                }
            }

            override fun onFailure(error: Int, msg: String?, errObj: String?) {
                value?.rejectOrder(false, error, msg)
            }
        })
    }

    /**
     * Same flow as acceptOrder, reporting through cancelOrder on the view.
     */
    fun cancelOrder() {
        PlayApi.cancelOrder(orderId, object : HttpCallback() {
            override fun onStart() {}

            override fun onSuccess(data: String?, extra: JSONObject?) {
                if (hasValue()) {
                    val reuse = JsonUtils.fromJson<Response<String>>(data, responseType)
                    val state = AppContext.parseInt(reuse?.data, -9999)
                    if (state == -9999) {
                        value?.cancelOrder(false, -1, "")
                    } else {
                        order?.state = state
                        value?.cancelOrder(true, 0, "")
                    }
                }
            }

            override fun onFailure(error: Int, msg: String?, errObj: String?) {
                value?.cancelOrder(false, error, msg)
            }
        })
    }

    /**
     * Same flow as acceptOrder, reporting through finishOrder on the view.
     */
    fun finishOrder() {
        PlayApi.finishOrder(orderId, object : HttpCallback() {
            override fun onStart() {}

            override fun onSuccess(data: String?, extra: JSONObject?) {
                if (hasValue()) {
                    val reuse = JsonUtils.fromJson<Response<String>>(data, responseType)
                    val state = AppContext.parseInt(reuse?.data, -9999)
                    if (state == -9999) {
                        value?.finishOrder(false, -1, "")
                    } else {
                        order?.state = state
                        value?.finishOrder(true, 0, "")
                    }
                }
            }

            override fun onFailure(error: Int, msg: String?, errObj: String?) {
                value?.finishOrder(false, error, msg)
            }
        })
    }

    /**
     * Like acceptOrder, but a parsed state also sets forbidApplyTime on the order's meta, which is
     * skipped when meta is null.
     */
    fun applyStartNow() {
        PlayApi.applyStartNow(orderId, object : HttpCallback() {
            override fun onStart() {}

            override fun onSuccess(data: String?, extra: JSONObject?) {
                if (hasValue()) {
                    val reuse = JsonUtils.fromJson<Response<String>>(data, responseType)
                    val state = AppContext.parseInt(reuse?.data, -9999)
                    if (state == -9999) {
                        value?.applyStartNow(false, -1, "")
                    } else {
                        order?.state = state
                        // ten minutes
                        order?.meta?.forbidApplyTime = 600000L
                        // Reset at the same moment forbidApplyTime is set, so it records when that
                        // value was written, replacing the time of the last load.
                        lastUpdateTime = SystemClock.uptimeMillis()
                        value?.applyStartNow(true, 0, "")
                    }
                }
            }

            override fun onFailure(error: Int, msg: String?, errObj: String?) {
                value?.applyStartNow(false, error, msg)
            }
        })
    }
}
