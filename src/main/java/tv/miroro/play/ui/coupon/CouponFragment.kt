/*
 * Shows a paged list of coupons in a recycler view, leaving loading and selection state to a
 * CouponPresenter built from the fragment arguments in onCreate. The presenter reports progress
 * through onEmptyEvent codes and notifyAdapterChanged. The fragment maps those codes onto the
 * loading, list, empty and no-more-data states. In type 2 the list works as a picker:
 * pull-to-refresh is off, and tapping a usable coupon marks it and finishes the activity with that
 * coupon as the result. onViewCreated binds the fragment to the presenter and starts the first
 * load, and onDestroyView unbinds it along with the RxBus registration.
 */
package tv.miroro.play.ui.coupon

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.bean.event.MessageEvent
import kotlinx.android.synthetic.main.play_fragment_coupon.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.play.R
import tv.miroro.play.data.bean.CouponBean
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.text.SpannableBuilder

class CouponFragment : BaseFragment() {

    /**
     * Built in onViewCreated over the presenter's coupons list, so the presenter's changes show
     * after notifyAdapterChanged.
     */
    private var adapter: BaseRecyclerAdapter<CouponBean>? = null
    /**
     * 是否刷新状态
     */
    private var refreshing: Boolean = false
    private var presenter: CouponPresenter? = null
    /**
     * 是否是首次打开页面
     */
    private var firstLoad = true
    /**
     * These colours are resolved when the fragment is constructed. Usable coupons use yellow,
     * black or gray, and every text of an unusable coupon uses disabledColor instead.
     */
    private var yellowColor: Int = ResourceHelper.getColor(R.color.cdc_yellow)
    private var blackColor: Int = ResourceHelper.getColor(R.color.cdc_black)
    private var grayColor: Int = ResourceHelper.getColor(R.color.cdc_third_black)
    private var disabledColor: Int = ResourceHelper.getColor(R.color.play_coupon_disabled)
    /**
     * Shared by formatDateRange for both ends of each coupon's validity range.
     */
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)

    companion object {

        // Only "type" is stored here. For type 2, onCreate also reads "gameMateId", "amount" and
        // "lastSelected", which stay null or 0 unless the caller adds them to the arguments.
        fun newInstance(type: Int): CouponFragment {
            val fragment = CouponFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no key the type falls back to 1. Type 2 gets the picker constructor
        // with game mate, amount and the previous selection, and every other type gets the plain
        // list constructor.
        val type = arguments?.getInt("type", 1) ?: 1
        presenter = if (2 == type) {
            CouponPresenter(type, arguments?.getString("gameMateId"), arguments?.getLong("amount", 0L) ?: 0L, arguments?.getString("lastSelected"))
        } else {
            CouponPresenter(type)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_coupon, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.setUpDefault()
        // A 10dp top padding with clipToPadding off gives a gap above the first item that scrolls
        // away with the content instead of cutting items off.
        recyclerView.innerRecyclerView.setPadding(0, ResourceHelper.dpToPx(10f), 0, 0)
        recyclerView.innerRecyclerView.clipToPadding = false
        adapter = object : BaseRecyclerAdapter<CouponBean>(presenter?.coupons, R.layout.play_coupon_item, object : OnItemClickListener {
            // Taps only matter in picker mode (type 2), where selectCoupon decides whether a
            // coupon is chosen.
            override fun onChildClick(view: View?, position: Int) {
                if (presenter?.type == 2) {
                    presenter?.selectCoupon(position)
                }
            }
        }) {
            // Every view gets both its text and its colour set for both usable and unusable items,
            // because holders are recycled and would otherwise keep the state of the previous
            // item.
            override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder, item: CouponBean) {
                val tvTitle: TextView = holder.findView(R.id.tvTitle)
                tvTitle.text = item.name
                tvTitle.setTextColor(if (item.usable) blackColor else disabledColor)
                val tvTime: TextView = holder.findView(R.id.tvTime)
                tvTime.text = formatDateRange(item.startTime, item.expiredTime)
                tvTime.setTextColor(if (item.usable) grayColor else disabledColor)
                val tvAmount: TextView = holder.findView(R.id.tvAmount)
                // The formatted amount is drawn at 30sp and the unit string after it at 12sp, and
                // the colour set next covers both parts.
                tvAmount.text = SpannableBuilder().appendSpan(NumberFormatter.format(item.amount.toString()), AbsoluteSizeSpan(ResourceHelper.spToPx(30f).toInt())).appendSpan(ResourceHelper.getString(R.string.play_coupon_amount), AbsoluteSizeSpan(ResourceHelper.spToPx(12f).toInt()))
                tvAmount.setTextColor(if (item.usable) yellowColor else disabledColor)
                val tvAmountDesc: TextView = holder.findView(R.id.tvAmountDesc)
                tvAmountDesc.text = item.usableAmountDesc
                if (presenter?.type == 2) {
                    if (item.usable) {
                        tvAmountDesc.setTextColor(grayColor)
                    } else {
                        tvAmountDesc.setTextColor(disabledColor)
                    }

                } else {
                    tvAmountDesc.setTextColor(if (item.usable) grayColor else disabledColor)
                }
                val tvGame: TextView = holder.findView(R.id.tvGame)
                tvGame.text = item.usableGameDesc
                if (presenter?.type == 2) {
                    if (item.usable) {
                        tvGame.setTextColor(grayColor)
                    } else {
                        tvGame.setTextColor(disabledColor)
                    }
                } else {
                    tvGame.setTextColor(if (item.usable) grayColor else disabledColor)
                }
                val ivCouponState: ImageView = holder.findView(R.id.ivCouponState)
                // State 0 (used) and state 1 (expired) get a stamp image. Any other state hides
                // the stamp so a recycled holder does not keep an old one.
                when (item.state) {
                // 已使用
                    0 -> {
                        ivCouponState.visibility = View.VISIBLE
                        ivCouponState.setImageResource(R.drawable.play_coupon_used)
                    }
                // 已过期
                    1 -> {
                        ivCouponState.visibility = View.VISIBLE
                        ivCouponState.setImageResource(R.drawable.play_coupon_expired)
                    }
                    else -> ivCouponState.visibility = View.GONE
                }
                val checkBox = holder.findView<ImageView>(R.id.checkbox)
                // The right margin of tvGame is 10dp when the checkbox is shown and 30dp when it
                // is hidden. The params are assigned back below so the change takes effect.
                val layoutParams = tvGame.layoutParams as RelativeLayout.LayoutParams
                if (presenter?.type == 2) {
                    if (!item.usable) {
                        checkBox.visibility = View.GONE
                        layoutParams.rightMargin = ResourceHelper.dpToPx(30f)
                    } else {
                        checkBox.visibility = View.VISIBLE
                        checkBox.setImageResource(if (item.selected) R.drawable.play_cb_coupon_checked else R.drawable.play_cb_coupo_normal)
                        layoutParams.rightMargin = ResourceHelper.dpToPx(10f)
                    }
                } else {
                    checkBox.visibility = View.GONE
                    layoutParams.rightMargin = ResourceHelper.dpToPx(30f)
                }
                tvGame.layoutParams = layoutParams

            }
        }
        recyclerView.adapter = adapter
        recyclerView.setLoadMoreListener(object : OnLoadMoreListener {
            // Continues from the presenter's stored cursor without clearing the list.
            override fun onLoadMore() {
                presenter?.loadCoupons(false)
            }
        })
        recyclerView.setPullToRefreshListener(object : OnRetryListener {
            // The flag is set before reloading so event 1 skips the loading view and event 2
            // closes the refresh indicator.
            override fun onRetry() {
                refreshing = true
                presenter?.loadCoupons(true)
            }
        })
        emptyView.setReloadListener({
            // Resetting firstLoad lets event 1 show the loading view again for this retry.
            firstLoad = true
            presenter?.loadCoupons(true)
        })
        recyclerView.setPullToRefreshEnabled(presenter?.type != 2)
        // The presenter is bound before the first load so its callbacks have a fragment to report
        // to.
        presenter?.setValue(this)
        presenter?.loadCoupons(true)
        RxBus.register(this)
    }

    override fun onDestroyView() {
        // Unbinding here keeps late bus events and HTTP callbacks from touching views that no
        // longer exist.
        RxBus.unregister(this)
        presenter?.clearValue()
        super.onDestroyView()
    }

    @Subscribe
    fun onEvent(event: MessageEvent) {
        if (isActivityFinishing()) return
        // A message with what == 1 reloads the list from the first page.
        if (event.what == 1) {
            presenter?.loadCoupons(true)
        }
    }

    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * The presenter sends 1 when a request starts, 2 on every response, 6 when the first page is
     * empty, and 7 when a later page brings nothing.
     */
    override fun onEmptyEvent(what: Int) {
        when (what) {
            // The loading view shows only for a first load, not for pull-to-refresh or load-more.
            1 -> if (!refreshing && firstLoad) {
                recyclerView.visibility = View.GONE
                emptyView.showView(1)
            }
            2 -> {
                // Any response ends the refresh and load-more indicators and brings the list back.
                if (refreshing) {
                    recyclerView.completeRefresh()
                    refreshing = false
                }
                firstLoad = false
                recyclerView.onFinishLoadMore()
                recyclerView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
            }
            // These codes hide the list and let the empty view show the state for that code.
            3, 4, 5, 6 -> {
                recyclerView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                emptyView.showView(what)
            }
            7 -> {
                // Load-more stops here until code 8 turns it back on.
                ToastUtils.show(context, R.string.play_str_nomoredata)
                recyclerView.setHasMoreItems(false)
            }
            8 -> recyclerView.setHasMoreItems(true)
        }
    }

    /**
     * Both values are epoch milliseconds. The two formatted dates are joined by a single hyphen.
     */
    fun formatDateRange(start: Long, end: Long): String {
        return dateFormat.format(Date(start)) + "-" + dateFormat.format(Date(end))
    }

    fun finishWithCoupon(couponBean: CouponBean?) {
        val intent = Intent()
        intent.putExtra("coupon", couponBean)
        // A null coupon still finishes the activity, but with RESULT_CANCELED. A coupon is
        // returned with RESULT_OK under the "coupon" extra.
        activity?.setResult(if (couponBean != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, intent)
        activity?.finish()

    }
}
