/*
 * Holds the coupon list shown by CouponChooseDialog, keeps each coupon's selected flag, and calls
 * back into the attached dialog through value. A non-empty list passed in is used directly; an
 * empty or missing one makes refreshSelection fetch coupons from PlayApi and parse the JSON into
 * couponList. toggleCoupon allows at most one selected coupon and reports the result with
 * onCouponChecked. The dialog must call setValue before refreshSelection and clearValue when its
 * views go away.
 */
package tv.miroro.play.ui.order

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.common.base.ValueHolder
import com.jalvebex.chudian.common.widget.StatusMapper
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CouponBean
import tv.miroro.play.data.bean.DataFlow
import tv.miroro.zues.utils.JsonUtils

internal class CouponPresenter(private val gameMateId: String?, private val amount: Long,
                               val lastSelected: String?, list: List<CouponBean>?)
    : ValueHolder<CouponChooseDialog>() {

    /**
     * The dialog's adapter is built over this list, so it is changed in place; as a val it is
     * never reassigned.
     */
    val couponList = ArrayList<CouponBean>()

    init {
        //list不为空时直接添加到couponList中
        if (list != null && list.isNotEmpty()) {
            couponList.clear()
            couponList.addAll(list)
        }
    }

    /**
     * 如果couponList为空，则请求接口
     * 如果couponList不为空，则刷新UI
     */
    fun refreshSelection() {
        var notCanUseCouponSelected = false
        if (couponList.isEmpty()) {
            loadCoupons()
        } else {
            // Marks only the coupon whose id equals lastSelected; every other coupon is cleared.
            if (!lastSelected.isNullOrEmpty()) {
                couponList.forEach {
                    it.selected = lastSelected == it.id
                    notCanUseCouponSelected = true
                }
            } else {
                couponList.forEach { it.selected = false }
            }
            value?.updateListState(couponList.size, notCanUseCouponSelected)
        }
    }

    fun toggleCoupon(position: Int) {
        // Out-of-range positions are ignored. For example, with item 0 selected, tapping 0 clears
        // it (isThisSelected false), and tapping 2 selects 2 and clears 0.
        if (position >= 0 && position < couponList.size) {
            var isThisSelected = false
            for (i in 0 until couponList.size) {
                if (position == i) {
                    couponList[i].selected = !couponList[position].selected
                    isThisSelected = couponList[i].selected
                } else {
                    couponList[i].selected = false
                }
            }

            value?.onCouponChecked(couponList[position], isThisSelected)
        }
    }

    private fun loadCoupons() {
        PlayApi.getAvailableCouponList(gameMateId, amount.toString(), object : HttpCallback() {
            override fun onSuccess(result: String?, record: JSONObject?) {
                // Responses that arrive after the dialog detached are dropped.
                if (hasValue()) {
                    value?.setViewState(2)
                    val data = JsonUtils.fromJson<Response<DataFlow<CouponBean>>?>(result,
                            object : TypeToken<Response<DataFlow<CouponBean>>>() {}.type)
                    if (data != null) {
                        couponList.clear()
                        val items = data.data?.items
                        // Each branch ends in a value?. call, so shown is null only if no dialog
                        // is held at that moment; the check below relies on this.
                        val shown = if (items == null || items.isEmpty()) {
                            value?.setViewState(6)
                        } else {
                            couponList.addAll(items)
                            var notCanUseCouponSelected = false
                            if (!lastSelected.isNullOrEmpty()) {
                                // Only the first coupon with the last-used id is preselected, and
                                // the no-coupon box is unchecked only when such a coupon exists.
                                val lastCoupon = couponList.firstOrNull { lastSelected == it.id }
                                if (lastCoupon != null) {
                                    lastCoupon.selected = true
                                    notCanUseCouponSelected = true
                                }
                            }
                            value?.updateListState(couponList.size, notCanUseCouponSelected)
                        }
                        // no view left to show the result: report as failure
                        if (shown != null) {
                            return
                        }
                    }
                    // Reached for a body that parses to null or when no dialog took the result; -1
                    // goes through StatusMapper like any error code.
                    onFailure(-1, "", null)
                }
            }

            override fun onFailure(errorCode: Int, message: String?, record: String?) {
                if (hasValue()) {
                    value?.setViewState(StatusMapper.toPageStatus(errorCode))
                }
            }

            override fun onStart() {
                // Unlike the other callbacks, this one does not check hasValue(); value?. skips
                // the call when no dialog is held.
                value?.setViewState(1)
            }

        })
    }
}
