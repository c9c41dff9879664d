/*
 * Shows one type of order list, passed in through the fragment arguments, in a pull-to-refresh
 * RecyclerView whose rows are backed by the presenter's orderDetails list. The presenter is
 * created in onCreate, given this fragment in onCreateView, loaded from onViewCreated and cleared
 * in onDestroyView. It reports back through refreshList and the numbered codes of onEmptyEvent.
 * After each non-empty refresh a one-second timer counts down the remaining time of every state-0
 * order and redraws only the status text of those rows. A bus event with code 5 and an OrderInfo
 * reloads from the top.
 */
package tv.miroro.play.ui.order2

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.base.BaseFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.play_fragment_orderlist.*

import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.im.client.order.OrderInfo
import tv.miroro.play.R
import tv.miroro.play.api.OrderTimeFormatter
import tv.miroro.play.data.bean.OrderDetailBean
import tv.miroro.play.data.event.Event
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter.BaseViewHolder
import tv.miroro.zues.widget.text.SpannableBuilder

class OrderListFragment : BaseFragment() {

    companion object Factory {
        /**
         * Stores the type under "type"; onCreate reads it back from there.
         */
        fun newInstance(type: Int): OrderListFragment {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The getter is public but only this fragment sets it.
     */
    var presenter: OrderListPresenter? = null
        private set

    private var adapter: BaseRecyclerAdapter<OrderDetailBean>? = null
    /**
     * True while a pull-to-refresh or bus-triggered reload is running; onEmptyEvent(2) clears it
     * and ends the refresh animation.
     */
    private var refreshing: Boolean = false
    /**
     * Despite the name, this holds the countdown timer subscription; every reload path disposes it
     * so two timers never tick the same orders.
     */
    private var loadDisposable: Disposable? = null

    private var normalColor: Int = 0
    private var highlightColor: Int = 0
    /**
     * 1 unless arguments say otherwise; appendStatusText picks different wording for type 1 than
     * for every other type.
     */
    private var orderType: Int = 1
    /**
     * Stays true until the first successful load (event 2); while it is true, event 1 replaces the
     * list with emptyView state 1. The reload button sets it back to true.
     */
    private var initialLoad: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only missing arguments give 1; a bundle without the key gives Bundle's default of 0.
        this.orderType = this.arguments?.getInt("type") ?: 1
        presenter = OrderListPresenter()
        presenter?.setType(this.orderType)

        // Parsed once here and reused by convert and appendStatusText.
        normalColor = Color.parseColor("#666666")
        highlightColor = Color.parseColor("#FF9B00")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.play_fragment_orderlist, container, false)
        // RxBus registration here is paired with unregister in onDestroyView, so onEvent only runs
        // while the view exists.
        presenter?.setValue(this)
        RxBus.register(this)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A 10dp top gap that, with clipToPadding off, scrolls away with the items instead of
        // clipping them.
        opderRv.innerRecyclerView.setPadding(0, ResourceHelper.dpToPx(10f), 0, 0)
        opderRv.innerRecyclerView.clipToPadding = false
        opderRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // The adapter and the click handler both index presenter.orderDetails by adapter position.
        adapter = object : BaseRecyclerAdapter<OrderDetailBean>(presenter?.orderDetails, R.layout.play_item_order_detail, object : OnItemClickListener {
            override fun onChildClick(itemView: View?, position: Int) {
                val service = Router.getInstance().get(MineRouteService::class.java)
                // A null presenter or item passes a null order id on to openOrderDetail.
                service?.openOrderDetail(activity, presenter?.orderDetails?.get(position)?.orderId)
            }
        }) {
            // Payloads come only from tickCountdowns and carry the remaining seconds as a Long;
            // with none, the whole row is bound. With a payload, only the status text is rebuilt,
            // so other views are left untouched each second. Only the first payload is read; the
            // cast fails if a non-Long is ever sent.
            override fun bindItemWithPayloads(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
                if (payloads.isEmpty()) {
                    super.bindItem(holder, position)
                    return
                }

                // the payload is the remaining countdown in seconds
                val countDown = payloads[0]

                var remainShow: SpannableBuilder = SpannableBuilder()
                val mainColor = ForegroundColorSpan(Color.parseColor("#FF9B00"))
                remainShow.append(ResourceHelper.getString2(R.string.play_order_player_top_placed_nopoint))
                // At 0 seconds the label is shown alone; this matches what convert shows for state
                // 0 once the time is used up.
                if (countDown as Long > 0) {
                    remainShow.append(" ").append(OrderTimeFormatter.formatExpireTime(countDown))
                }
                // The whole text, label and time, takes the orange colour.
                remainShow.setSpan(mainColor, 0, remainShow.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                holder.setText(R.id.tvOrderStatus, remainShow)
            }

            override fun convert(holder: BaseViewHolder?, bean: OrderDetailBean?) {
                // Area and rank lines are hidden when the value is null or empty, so no bare label
                // is shown.
                val gameAreaView = holder?.findView(R.id.tvGameAreaName) as TextView?
                val gameRankView = holder?.findView(R.id.tvGameRankName) as TextView?
                if (bean?.gameAreaName.isNullOrEmpty()) {
                    gameAreaView?.visibility = View.GONE
                } else {
                    gameAreaView?.visibility = View.VISIBLE
                    gameAreaView?.text = ResourceHelper.getString2(R.string.play_str_gamearea) + bean?.gameAreaName
                }
                if (bean?.gameRankName.isNullOrEmpty()) {
                    gameRankView?.visibility = View.GONE
                } else {
                    gameRankView?.visibility = View.VISIBLE
                    gameRankView?.text = ResourceHelper.getString2(R.string.play_str_gamerank) + bean?.gameRankName
                }
                holder?.setText(R.id.tvGameName, bean?.gameName)

                // Built as: plain label, total price in orange, then unit price and count in
                // normalColor, joined by two spaces.
                val priceShow: SpannableBuilder = SpannableBuilder()
                val mainColor = ForegroundColorSpan(Color.parseColor("#FF9B00"))
                priceShow.append(ResourceHelper.getString2(R.string.play_str_price))
                // Start of the price text, so only the price itself is coloured orange.
                var lastIndex = priceShow.length
                priceShow.append(getString(R.string.play_str_detail_price, NumberFormatter.formatPrice(bean?.price.toString())))
                priceShow.setSpan(mainColor, lastIndex, priceShow.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                // Start of the unit price and count text, which all takes normalColor.
                lastIndex = priceShow.length
                priceShow.append("  ").append(getString(R.string.play_str_unitprice, NumberFormatter.formatPrice(bean?.unitPrice), bean?.unit))
                priceShow.append("  ").append(getString(R.string.play_str_counts, bean?.count))
                priceShow.setSpan(ForegroundColorSpan(normalColor), lastIndex, priceShow.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                holder?.setText(R.id.tvPrice, priceShow)

                holder?.setText(R.id.tvTime, getString(R.string.play_str_starttime, NumberFormatter.formatTime(AppContext.parseLong(bean?.startTime))))

                val statusShow: SpannableBuilder = SpannableBuilder()
                // States -1 to 2 are written inline, 3 to 6 go to appendStatusText, and any other
                // value leaves the status text empty.
                when (AppContext.parseInt(bean?.state)) {
                    -1, -2, -3 -> {
                        statusShow.append(ResourceHelper.getString2(R.string.play_order_status_6))
                        statusShow.setSpan(ForegroundColorSpan(normalColor), 0, statusShow.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    0 -> {
                        // remainTimestamp is in milliseconds; "90500" gives 90 seconds because of
                        // integer division.
                        val countDown = AppContext.parseLong(bean?.remainTimestamp) / 1000
                        statusShow.append(ResourceHelper.getString2(R.string.play_list_state1))
                        if (countDown > 0) {
                            statusShow.append(" ").append(OrderTimeFormatter.formatExpireTime(countDown))
                        }
                        statusShow.setSpan(ForegroundColorSpan(highlightColor), 0, statusShow.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    1 -> {
                        statusShow.append(ResourceHelper.getString2(R.string.play_list_state2))
                        statusShow.setSpan(ForegroundColorSpan(highlightColor), 0, statusShow.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    2 -> {
                        statusShow.append(ResourceHelper.getString2(R.string.play_list_state3))
                        statusShow.setSpan(ForegroundColorSpan(highlightColor), 0, statusShow.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                    3, 4, 5, 6-> {
                        // Needs a non-null bean; the !! throws otherwise.
                        appendStatusText(bean!!, statusShow)
                    }
                }
                holder?.setText(R.id.tvOrderStatus, statusShow)
            }
        }
        opderRv.adapter = adapter
        opderRv.setPullToRefreshListener(object : OnRetryListener {
            // Stops the countdown before reloading; refreshList starts it again if the new list is
            // not empty.
            override fun onRetry() {
                refreshing = true
                loadDisposable?.dispose()
                loadDisposable = null
                presenter?.loadOrders(true)
            }
        })
        opderRv.setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Load more passes false, while every reload path passes true.
                presenter?.loadOrders(false)
            }
        })
        emptyView.setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Going back to initialLoad lets a later event 1 show emptyView state 1 again.
                initialLoad = true
                loadDisposable?.dispose()
                loadDisposable = null
                presenter?.loadOrders(true)
            }
        })
        presenter?.loadOrders(true)
    }

    /**
     * Called after the presenter's list changes: redraws all rows, then shows empty state 6 or
     * restarts the countdown.
     */
    fun refreshList() {
        adapter?.notifyDataSetChanged()
        if (presenter?.orderDetails.isNullOrEmpty()) {
            onEmptyEvent(6)
        } else {
            startCountdown()
        }
    }

    /**
     * Codes: 1 first-load placeholder, 2 load finished, 3 to 6 an emptyView state of the same
     * number, 7 no more pages, 8 more pages available.
     */
    override fun onEmptyEvent(what: Int) {
        when (what) {
            1 -> {
                // During a refresh, or once data has been shown, the list stays visible instead of
                // being swapped for the placeholder.
                if (!refreshing && initialLoad) {
                    opderRv.visibility = View.GONE
                    emptyView.showView(1)
                }
            }
            2 -> {
                if (refreshing) {
                    // Ends the pull-to-refresh animation only if a refresh started it.
                    opderRv.completeRefresh()
                    refreshing = false
                }
                initialLoad = false
                opderRv.onFinishLoadMore()
                opderRv.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            }
            3, 4, 5, 6 -> {
                opderRv.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.showView(what)
            }
            7 -> {
                ToastUtils.show(context, R.string.play_str_nomoredata)
                // Turns off load more until event 8 turns it back on.
                opderRv.setHasMoreItems(false)
            }
            8 -> {
                opderRv.setHasMoreItems(true)
            }
        }
    }

    // ticks once per second until no pending order is counting down
    private fun startCountdown() {
        // Emits 600 ticks, the first after one second and then one each second, so at most ten
        // minutes. Ticks are observed on the main thread because tickCountdowns notifies the
        // adapter. The timer stops early once no order is still counting down.
        loadDisposable?.dispose()
        loadDisposable = null
        loadDisposable = Flowable.intervalRange(0, 600, 1, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    val order2countdown = tickCountdowns()
                    if (order2countdown <= 0) {
                        loadDisposable?.dispose()
                        loadDisposable = null
                    }
                }, object : Consumer<Throwable> {
                    // A failed tick ends the timer without notice; the next refreshList starts a
                    // new one.
                    override fun accept(t: Throwable) {
                        // errors are ignored
                    }
                })
    }

    // counts one second down on every pending order and returns how many are still counting
    private fun tickCountdowns(): Int {
        // Example: "5000" gives 5, then 4, stored as "4000" and sent as payload 4. "1000" reaches
        // 0, is still counted and shows the label alone. The next tick gives -1, and that row is
        // no longer counted or updated, so the timer stops one tick after the last order reaches
        // 0. Sub-second parts are dropped: "90500" becomes "89000".
        var order2countdown: Int = 0
        if (!presenter?.orderDetails.isNullOrEmpty()) {
            var index = 0
            presenter?.orderDetails?.forEach { orderDetailBean ->
                if (AppContext.parseInt(orderDetailBean?.state) == 0) {
                    var remainSeconds = AppContext.parseLong(orderDetailBean?.remainTimestamp) / 1000
                    remainSeconds--
                    if (remainSeconds >= 0) {
                        order2countdown++
                        orderDetailBean?.remainTimestamp = (remainSeconds * 1000).toString()
                        adapter?.notifyItemChanged(index, remainSeconds)
                    }
                }
                // Counts every bean, not only pending ones, so index matches the row position.
                index++
            }
        }
        return order2countdown
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.clearValue()
        RxBus.unregister(this)
        // Stops the timer so it no longer ticks and notifies the adapter after the view is gone.
        loadDisposable?.dispose()
        loadDisposable = null
    }

    // status text for states 3 to 6; the wording depends on the list type and the evaluation state
    private fun appendStatusText(item: OrderDetailBean, statusShow : SpannableBuilder) {
        // Type 1 shows state7 in orange for state 3 only when evaluationState is -1, and state8
        // otherwise. Other types, for states 3, 4 and 6, show state8 when evaluationState is 0 and
        // state11 otherwise, all in normalColor. State 4 of type 1 is the only other orange text
        // here.
        when (AppContext.parseInt(item.state)) {
            3 -> {
                if (orderType == 1) {
                    if (item.evaluationState == -1) {
                        statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state7), ForegroundColorSpan(highlightColor))
                    } else {
                        statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state8), ForegroundColorSpan(normalColor))
                    }
                } else {
                    if (item.evaluationState == 0) {
                        statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state8), ForegroundColorSpan(normalColor))
                    } else {
                        statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state11), ForegroundColorSpan(normalColor))
                    }
                }
            }
            4 -> {
                if (orderType == 1) {
                    statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state4), ForegroundColorSpan(highlightColor))
                } else {
                    if (item.evaluationState == 0) {
                        statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state8), ForegroundColorSpan(normalColor))
                    } else {
                        statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state11), ForegroundColorSpan(normalColor))
                    }
                }
            }
            5 -> {
                if (orderType == 1) {
                    statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state5), ForegroundColorSpan(normalColor))
                } else {
                    statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state10), ForegroundColorSpan(normalColor))
                }
            }
            6 -> {
                if (orderType == 1) {
                    statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state6), ForegroundColorSpan(normalColor))
                } else {
                    if (item.evaluationState == 0) {
                        statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state8), ForegroundColorSpan(normalColor))
                    } else {
                        statusShow.appendSpan(ResourceHelper.getString2(R.string.play_list_state11), ForegroundColorSpan(normalColor))
                    }
                }
            }
        }
    }

    /**
     * Ignored while the activity is finishing. Code 5 is acted on only when obj is an OrderInfo:
     * it stops the countdown, scrolls to the top, shows the refresh indicator and reloads. Marking
     * refreshing lets event 2 close that indicator.
     */
    @Subscribe
    fun onEvent(event: Event) {
        if (!isActivityFinishing()) {
            when (event.what) {
                5 -> {
                    (event.obj as? OrderInfo)?.let {
                        refreshing = true
                        loadDisposable?.dispose()
                        loadDisposable = null
                        opderRv.scrollToPosition(0)
                        opderRv.startToRefresh()
                        presenter?.loadOrders(true)
                    }
                }
            }
        }
    }
}
