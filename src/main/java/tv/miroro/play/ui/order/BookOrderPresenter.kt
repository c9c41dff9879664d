/*
 * Drives a booking screen for one product: it loads the gamemate's other products, works out
 * bookable start times from server time, prices the order with an optional coupon and submits it.
 * Results go back to the attached BookOrderActivity through value, and the loading callbacks check
 * hasValue() before touching shared state. updateServerTime must run before submitOrder, because
 * the start time is built from the serverTime it stores. The coupon, coupons and products fields
 * are mutable state shared between view-driven calls and HTTP callbacks, and changing the product
 * or count clears coupon state. Each submit outcome, success or failure, is reported through
 * saveOrderRecord.
 */
package tv.miroro.play.ui.order

import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.analysis.FeedbackOrderBean
import com.jalvebex.chudian.common.base.ValueHolder
import com.jalvebex.chudian.common.service.MineRouteService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.basis.router.api.service.ClientMessageService
import tv.miroro.play.R
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CouponBean
import tv.miroro.play.data.bean.DataFlow
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.play.data.bean.UserBean
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils

/**
 * The view is reached only through value, which can be null once detached, so calls on it use safe
 * calls.
 */
class BookOrderPresenter(bean: ProductBean, dataInfo: String?) : ValueHolder<BookOrderActivity>() {
    var product: ProductBean = bean
        private set
    /**
     * Captured once at construction; setProduct copies it onto every later product and
     * saveOrderRecord reads it, so records describe this gamemate.
     */
    private val gamemate: UserBean?

    val weekDays: ArrayList<String> = ArrayList()

    /**
     * Null until updateServerTime runs, and submitOrder then sends an empty start time.
     */
    private var serverTime: Date? = null
    /**
     * Parsed from dataInfo, or a fresh bean when parsing yields null; saveOrderRecord overwrites
     * its fields and resends the same object on each call.
     */
    private var feedbackOrder: FeedbackOrderBean

    /**
     * Filled by loadSkills with the gamemate's products and replaced as a whole on each response
     * whose data is not null.
     */
    var products: ArrayList<ProductBean> = ArrayList()
        private set
    /**
     * Coupons for the current item and amount, cleared when the product or count changes and
     * refilled by queryCoupons.
     */
    var coupons: ArrayList<CouponBean> = ArrayList()
        private set

    /**
     * Selected coupon, or null for none; updateTotal drops it when the amount falls below its
     * usable threshold.
     */
    var coupon: CouponBean? = null
        private set


    init {
        feedbackOrder = JsonUtils.fromJson(dataInfo, FeedbackOrderBean::class.java) ?: FeedbackOrderBean()
        gamemate = product.gamemate
    }

    fun loadSkills() {
        // Skipped when the gamemate or its uid is missing or empty, so products stays as it was.
        val uid = product.gamemate?.uid
        if (uid.isNullOrEmpty().not()) {
            PlayApi.getAllInfo(uid, object : HttpCallback() {
                override fun onFailure(code: Int, tips: String?, host: String?) {
                }

                override fun onSuccess(url: String?, object0: JSONObject?) {
                    if (hasValue()) {
                        // The first callback argument is what gets parsed as the response JSON,
                        // not object0.
                        var response =
                            JsonUtils.fromJson<Response<List<ProductBean>>>(url, ProductListTypeToken().type)
                        if (response != null) {
                            if (response.data != null) {
                                products.clear()
                                products.addAll(response!!.data!!)
                                // return leaves onSuccess, so only a parse miss, null data or a
                                // detached view falls through to onFailure below.
                                value?.let {
                                    it.updateSkillsCount(products.size)
                                    return
                                }
                            }
                        }
                        // onFailure is empty here, so a missing body or null data leaves products
                        // unchanged.
                        onFailure(-1, "", url)
                    }
                }

                override fun onStart() {
                }

            })
        }
    }

    fun setProduct(data: ProductBean) {
        // Ignores products with no gamemateId or with the current one, so reselecting the same
        // item keeps its coupon.
        if (data.gamemateId.isNullOrEmpty().not() && data.gamemateId != product.gamemateId) {
            product = data
            // The incoming product's own gamemate is replaced by the one captured at construction.
            product.gamemate = gamemate
            // Coupons depend on item and amount, so the old selection and list no longer apply.
            coupon = null
            coupons.clear()
            value?.updateProduct(product)
        }
    }

    fun updateServerTime() {
        val router = Router.getInstance().get(ClientMessageService::class.java)
        var time = AppContext.toLong(router?.getServerTime())
        serverTime = Date(time)
        val calendar = Calendar.getInstance()
        calendar.time = serverTime
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
        weekDays.clear()
        // weekDays[0] is today and weekDays[1] the next day, e.g. Saturday is 7, and (7 + 1) % 7 =
        // 1 gives Sunday.
        weekDays.add(getWeekDayName(dayOfWeek))
        weekDays.add(getWeekDayName((dayOfWeek + 1) % 7))

        calendar.time = Date(time)
        val mintue = calendar[Calendar.MINUTE]
        // Round up to the next quarter hour, then add another 15 minutes of lead time
        var addMintue = 0
        // Example: 10:07 adds 8 to reach 10:15, and the extra 15 gives 10:30; 10:50 adds 10 then
        // 15, giving 11:15; minute 0 adds only the 15.
        when (mintue) {
            in 1..15 -> {
                addMintue = 15 - mintue
            }
            in 16..30 -> {
                addMintue = 30 - mintue
            }
            in 31..45 -> {
                addMintue = 45 - mintue
            }
            in 46..59 -> {
                addMintue = 60 - mintue
            }
            else -> {
                addMintue = 0
            }
        }
        calendar.add(Calendar.MINUTE, addMintue + 15)
        var timeStamp = ""
        var format: SimpleDateFormat
        // The earliest slot can cross midnight, e.g. 23:50 becomes 00:15, so the day of week is
        // compared to pick format_12 for the same day or format_11 otherwise.
        if (dayOfWeek == calendar[Calendar.DAY_OF_WEEK]) {
            format = SimpleDateFormat(
                ResourceHelper.getString2(R.string.zues_dynamics_time_format_12),
                Locale.CHINA
            )
            timeStamp = format.format(calendar.time)
        } else {
            format = SimpleDateFormat(
                ResourceHelper.getString2(R.string.zues_dynamics_time_format_11),
                Locale.CHINA
            )
            timeStamp = format.format(calendar.time)
        }
        // The slot's hour and minute are passed as numbers along with the formatted label.
        var hour = calendar[Calendar.HOUR_OF_DAY]
        var min = calendar[Calendar.MINUTE]
        value?.showServerTimeStamp(timeStamp, hour, min)
    }

    /**
     * Maps a Calendar day constant to its localized name; any value outside the seven constants,
     * such as 0, yields Saturday.
     */
    private fun getWeekDayName(dayOfWeek: Int): String {
        var name = ""
        when (dayOfWeek) {
            Calendar.SUNDAY -> {
                name = ResourceHelper.getString2(R.string.play_str_sunday)
            }
            Calendar.MONDAY -> {
                name = ResourceHelper.getString2(R.string.play_str_monday)
            }
            Calendar.TUESDAY -> {
                name = ResourceHelper.getString2(R.string.play_str_tuesday)
            }
            Calendar.WEDNESDAY -> {
                name = ResourceHelper.getString2(R.string.play_str_wednesday)
            }
            Calendar.THURSDAY -> {
                name = ResourceHelper.getString2(R.string.play_str_thursday)
            }
            Calendar.FRIDAY -> {
                name = ResourceHelper.getString2(R.string.play_str_friday)
            }
            Calendar.SATURDAY -> {
                name = ResourceHelper.getString2(R.string.play_str_saturday)
            }
            else -> {
                // (FRIDAY + 1) % 7 wraps to 0, which stands for Saturday
                name = ResourceHelper.getString2(R.string.play_str_saturday)
            }
        }
        return name
    }


    /**
     * A new count invalidates the listed coupons; passing queryCoupons as false recomputes the
     * total without a new request.
     */
    fun setProductCount(count: Int, queryCoupons: Boolean = true) {
        coupons.clear()
        updateTotal(count, queryCoupons)
    }

    /**
     * Example: price 30 and count 2 give 60; a coupon usable from 50 worth 20 gives 40, one worth
     * 80 floors the total at 0, and one usable from 100 is dropped and 60 is shown.
     */
    private fun updateTotal(count: Int, query: Boolean) {
        var total = 0L
        var amount = product.price * count
        if (coupon != null) {
            var usable = coupon!!.usableAmount
            var couponMoney = coupon!!.amount
            if (amount >= usable) {
                total = amount - couponMoney
                if (total < 0) {
                    total = 0
                }
                value?.updateCouponDesc(
                    Router.application().getString(R.string.play_book_order_coupon, couponMoney)
                )
                value?.updateTotalDesc(total)
            } else {
                // Below the threshold the coupon is unselected and, if query is set, a fresh list
                // is fetched for the new amount.
                coupon = null
                value?.updateCouponDesc(ResourceHelper.getString2(R.string.play_coupon_not_use))
                if (query)
                    queryCoupons(true, count)
                value?.updateTotalDesc(amount)
            }
        } else {
            if (query)
                queryCoupons(true, count)
            value?.updateTotalDesc(amount)
        }
    }


    /**
     * resetCoupon clears the selection before the request; both callers in updateTotal pass true.
     */
    private fun queryCoupons(resetCoupon: Boolean, count: Int) {
        if (resetCoupon)
            coupon = null
        // itemId and count are captured so the reply can be matched against the product and count
        // current when it arrives.
        val itemId = product.gamemateId
        val amount = product.price * count
        PlayApi.getAvailableCouponList(itemId, amount.toString(), object : HttpCallback() {
            override fun onFailure(code: Int, tips: String?, host: String?) {

            }

            override fun onSuccess(url: String?, object0: JSONObject?) {
                if (hasValue()) {
                    var response =
                        JsonUtils.fromJson<Response<DataFlow<CouponBean?>>?>(
                            url,
                            CouponListTypeToken().type
                        )
                    if (response != null) {
                        if (response.data != null) {
                            val gamemateId = product.gamemateId
                            val size = value?.getProductCount() ?: 1
                            // Drops replies for a product or count that has since changed; the
                            // count defaults to 1 if no view reports one.
                            if (gamemateId == itemId && count == size) {

                                var items = response.data!!.items
                                // An empty or null item list leaves the earlier coupons in place.
                                if (items.isNullOrEmpty().not()) {
                                    coupons.clear()
                                    coupons.addAll(items!!.filterNotNull())
                                }
                                // The summary text is written only while no coupon is selected, so
                                // it never replaces a chosen coupon's description.
                                if (coupon == null) {
                                    if (response.data!!.count > 0) {
                                        value?.updateCouponDesc(
                                            Router.application().getString(R.string.play_coupon_usable, response.data!!.count)
                                        )
                                    } else {
                                        value?.updateCouponDesc(ResourceHelper.getString2(R.string.play_coupon_not_available))
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onStart() {

            }
        })
    }

    /**
     * Passing null removes the coupon; the total is then recomputed and, with query, coupons are
     * fetched again.
     */
    fun applyCoupon(count: Int, coupon: CouponBean?, query: Boolean = true) {
        this.coupon = coupon
        updateTotal(count, query)

    }

    fun submitOrder(count: Int, day: String, hour: Int, minute: Int, remark: String?) {
        var startTime = ""
        // Needs updateServerTime first; without serverTime the order goes out with an empty start
        // time.
        if (serverTime != null) {
            val calendar = Calendar.getInstance()
            calendar.time = serverTime
            // Any day label not containing the today string counts as the next day, e.g. server
            // time Monday 23:40 with hour 0 and minute 15 gives Tuesday 00:15.
            if (day.contains(ResourceHelper.getString2(R.string.play_str_today)).not()) {
                calendar.add(Calendar.DATE, 1)
            }
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = minute
            var format = SimpleDateFormat(
                ResourceHelper.getString2(R.string.zues_dynamics_time_format_09),
                Locale.CHINA
            )
            startTime = format.format(calendar.time) ?: ""
        }

        var clientMessageService = Router.getInstance().get(ClientMessageService::class.java)
        // Taken before the request so both outcomes record the same time, with the device clock as
        // the parse default.
        var payedTime = AppContext.parseLong(clientMessageService?.getServerTime(), System.currentTimeMillis())

        PlayApi.createOrder(
            product.gamemateId,
            count,
            product.price.toString(),
            startTime,
            remark,
            coupon?.id ?: "",
            object : HttpCallback() {
                // Hides the progress dialog, reports the error to the view and records the attempt
                // with state 1.
                override fun onFailure(code: Int, tips: String?, host: String?) {
                    value?.showProgressDialog(false)
                    value?.createOrderFailure(code, tips)
                    saveOrderRecord(
                        amount = count * product.price,
                        gamemateId = AppContext.parseLong(product.gamemateId, -1L),
                        gameId = AppContext.parseLong(product.gameId, -1L),
                        gameName = product.gameName,
                        state = 1,
                        payedTime = payedTime
                    )
                }

                override fun onSuccess(url: String?, object0: JSONObject?) {
                    value?.showProgressDialog(false)
                    var response =
                        JsonUtils.fromJson<Response<String>?>(url, OrderIdTypeToken().type)
                    ToastUtils.show(R.string.play_str_book_success)
                    // Only a non-empty order id counts as success: the screen closes, the order
                    // detail opens with that id and state 0 is recorded; otherwise the failure
                    // path runs.
                    if (response?.data.isNullOrEmpty().not()) {
                        value?.finish()
                        val mineRoute =
                            Router.getInstance().get(MineRouteService::class.java)
                        mineRoute?.openOrderDetail(value, response?.data)
                        saveOrderRecord(
                            amount = count * product.price,
                            gamemateId = AppContext.parseLong(product.gamemateId, -1L),
                            gameId = AppContext.parseLong(product.gameId, -1L),
                            gameName = product.gameName,
                            state = 0,
                            payedTime = payedTime
                        )
                    } else {
                        onFailure(-1, "", url)
                    }
                }

                override fun onStart() {
                    value?.showProgressDialog(true)
                }

            })
    }

    /**
     * Fills the shared feedback bean with details of the construction-time gamemate, using -1 for
     * an unparseable uid or a missing age, then sends it with PlayApi.feedback.
     */
    private fun saveOrderRecord(
        amount: Long,
        gamemateId: Long,
        gameId: Long,
        gameName: String?,
        state: Int,
        payedTime: Long
    ) {
        feedbackOrder.creatorUid = AppContext.parseLong(gamemate?.uid, -1L)
        feedbackOrder.gender = gamemate?.gender
        feedbackOrder.age = gamemate?.age ?: -1
        feedbackOrder.amount = amount
        feedbackOrder.gamemateId = gamemateId
        feedbackOrder.gameId = gameId
        feedbackOrder.gameName = gameName
        feedbackOrder.state = state
        feedbackOrder.payedTime = payedTime
        PlayApi.feedback(feedbackOrder)
    }

}
