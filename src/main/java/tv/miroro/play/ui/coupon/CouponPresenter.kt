/*
 * Loads coupon pages for CouponFragment and owns the list and selection state its adapter shows.
 * loadCoupons picks the endpoint by type and resets the cursor on refresh. On success it clears,
 * appends, restores the earlier selection and stores the next breakpoint, reporting each stage to
 * the held fragment as onEmptyEvent codes. selectCoupon marks one usable coupon and asks the
 * fragment to return it.
 */
package tv.miroro.play.ui.coupon

import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CouponBean
import tv.miroro.play.data.bean.DataFlow
import tv.miroro.zues.utils.JsonUtils

class CouponPresenter : ValueHolder<CouponFragment> {

    val coupons: MutableList<CouponBean> = ArrayList()
    /**
     * An empty cursor means the first page. It otherwise holds the breakpoint from the last
     * response, which types 1 and 3 send with the next request.
     */
    var cursor: String? = ""
    val type: Int
    private var gameMateId: String? = null
    private var amount: Long = 0L
    /**
     * The id of a coupon to pre-select on the first page in picker mode (type 2).
     */
    val lastSelected: String?

    constructor(type: Int) {
        this.type = type
        lastSelected = null
    }

    constructor(type: Int, gameMateId: String?, amount: Long, lastSelected: String?) : super() {
        this.type = type
        this.gameMateId = gameMateId
        this.amount = amount
        this.lastSelected = lastSelected
    }


    fun loadCoupons(refresh: Boolean) {
        if (refresh) {
            // Resetting the cursor makes the request fetch the first page and makes onSuccess
            // clear the old items.
            cursor = ""
        }
        val callback = object : HttpCallback() {
            override fun onStart() {
                value?.onEmptyEvent(1)
            }

            override fun onFailure(code: Int, errorMsg: String?, response: String?) {
                value?.onEmptyEvent(2)
                value?.handleResult(coupons.isEmpty(), code, errorMsg)
            }

            override fun onSuccess(data: String?, response: JSONObject?) {
                // A response that arrives after the fragment is unbound is dropped.
                if (!hasValue()) return
                value?.onEmptyEvent(2)
                val result = JsonUtils.fromJson(data, CouponListType().type) as Response<DataFlow<CouponBean>>?
                if (result != null) {
                    // 下拉刷新
                    if (cursor.isNullOrEmpty()) {
                        coupons.clear()
                    }
                    // No items gives event 6 when the list is empty, or event 7 when earlier pages
                    // are kept.
                    if (result.data?.items == null || result.data?.items!!.isEmpty()) {
                        if (coupons.isEmpty()) {
                            value?.onEmptyEvent(6)
                        } else {
                            value?.onEmptyEvent(7)
                        }

                    } else {
                        coupons.addAll(result.data?.items!!)
                        if (type == 2) {
                            // The selection is restored only on the first page, and the first
                            // coupon whose id matches wins.
                            if (!lastSelected.isNullOrEmpty() && cursor.isNullOrEmpty()) {
                                for (item in coupons) {
                                    if (lastSelected!! == item.id) {
                                        item.selected = true
                                        break
                                    }
                                }
                            }
                        }
                        value?.notifyAdapterChanged()
                    }
                    // 保存断点
                    cursor = result.data?.breakpoint
                } else {
                    // An unparseable body is reported as failure code -1.
                    onFailure(-1, null, data)
                }
            }
        }
        // Type 2 sends neither cursor nor paging, only the game mate and amount. Types other than
        // 1, 2 and 3 make no request.
        when (type) {
            1 -> PlayApi.getCouponList(-1, cursor, callback)
            2 -> PlayApi.getAvailableCouponList(gameMateId, amount.toString(), callback)
            3 -> PlayApi.getCouponList(0, cursor, callback)
        }
    }

    fun selectCoupon(position: Int) {
        // An out-of-range position is ignored. Otherwise every flag is cleared and only a usable
        // tapped coupon is set, so tapping an unusable one clears the selection without finishing.
        // For example, tapping usable position 2 out of 5 leaves only item 2 selected and returns
        // it.
        if (position < 0 || position >= coupons.size) return
        val size = coupons.size
        for (i in 0 until size) {
            coupons[i].selected = false
            if (position == i && coupons[position].usable) {
                coupons[position].selected = true
            }
        }
        value?.notifyAdapterChanged()
        if (coupons[position].usable) {
            value?.finishWithCoupon(coupons[position])
        }
    }
}
