/*
 * The presenter owns the lists (commonBeans, targets, timelines), and the banner and adapters hold
 * those same list objects, so the setters clear and refill them in place and then notify.
 * onViewCreated wires the list, header, filters, paging and pull-to-refresh, binds the presenter
 * and starts the first load; onDestroyView unbinds it. Results come back through setBanners,
 * setFilters, setTimelines, showUnread and the mark methods. Page state comes through
 * onEmptyEvent, where 1 to 6 follow the StatusMapper states, and 7 (no more) and 8 (more to come)
 * are paging signals set by setTimelines.
 */
package com.jalvebex.chudian.ui.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.TimeLine
import com.jalvebex.chudian.bean.UnReadInfo
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import com.jalvebex.chudian.ui.dynamic.TimelineAdapter
import com.jalvebex.miroro.widget.convenientbanner.ConvenientBanner
import com.jalvebex.miroro.widget.convenientbanner.holder.CBViewHolderCreator
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.play.ui.panel.BannerItemHolder
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.OnViewClickListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView

/**
 * The home "timeline" tab: banners, target filters and the posts of HomeTimelinePresenter, with
 * like and follow on each post.
 */
class HomeTimelineFragment : TimelineFragment(), com.jalvebex.miroro.widget.convenientbanner.listener.OnBannerItemClickListener<CommonBean> {

    companion object {
        fun newInstance(onScrollListener: HeaderAutoHideListener): HomeTimelineFragment {
            val fragment = HomeTimelineFragment()
            // Kept as a plain field; it is added to the list's scroll listeners in onViewCreated
            // and asked to update the filter on every refresh.
            fragment.scrollListener = onScrollListener
            return fragment
        }
    }

    private val presenter = HomeTimelinePresenter()
    var scrollListener: HeaderAutoHideListener? = null
    private var rv: SwipRefreshRecyclerView? = null
    private var emptyView: EmptyLoadingView? = null
    private var banner: ConvenientBanner<CommonBean>? = null
    private var unreadView: TextView? = null
    private var filterAdapter: BaseRecyclerAdapter<TargetBean>? = null
    private var adapter: TimelineAdapter? = null
    /**
     * refreshing marks a pull in flight, so the full-page loader stays hidden; hasLoaded marks
     * that content has shown once, after which loading never replaces the list.
     */
    private var refreshing = false
    private var hasLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_home_timeline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<SwipRefreshRecyclerView>(R.id.rv)
        this.rv = rv
        emptyView = view.findViewById(R.id.emptyView)
        // Top padding and spinner offsets share one value, so the first row and the refresh
        // spinner both start 99 dp down; with an offset of 200 px the spinner travels from 200 to
        // 300.
        val offset = ResourceHelper.dpToPx(99f)
        rv.setProgressViewOffset(false, offset, (1.5 * offset).toInt())
        rv.innerRecyclerView.setPadding(0, offset, 0, ResourceHelper.dpToPx(10f))
        // Lets rows scroll up through the top padding instead of being cut off at its edge.
        rv.innerRecyclerView.clipToPadding = false
        rv.addOnScrollListener(scrollListener)
        rv.setPullToRefreshEnabled(true)

        val header = LayoutInflater.from(context).inflate(R.layout.main_header_home_timeline, null, false)
        banner = header.findViewById(R.id.banner)
        banner?.setPages(object : CBViewHolderCreator<CommonBean> {
            override fun getLayoutId(): Int {
                return R.layout.main_item_banner_item2
            }

            override fun createHolder(itemView: View): Holder<CommonBean> {
                return BannerItemHolder(itemView, this@HomeTimelineFragment)
            }
        }, presenter.commonBeans)
        banner?.setPageIndicator(intArrayOf(R.drawable.play_icon_banner_indicator_normal, R.drawable.play_icon_banner_indicator_selected))
        banner?.setPageIndicatorPosition(Gravity.END or Gravity.BOTTOM, 0, 0, ResourceHelper.dpToPx(30f), ResourceHelper.dpToPx(26f))
        // Banner pages turn every 6000 ms.
        banner?.startTurning(6000)
        unreadView = header.findViewById(R.id.tvUnread)
        // the unread post messages open in the messages page
        unreadView?.setOnClickListener { Navigator.openSingleType(activity) }
        val filterRecycler = header.findViewById<RecyclerView>(R.id.rvFilter)
        filterRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        filterAdapter = object : BaseRecyclerAdapter<TargetBean>(null, R.layout.main_item_recommend_filter, object : OnItemClickListener {
            override fun onChildClick(view: View?, i: Int) {
                val target = filterAdapter?.getItem(i) ?: return
                // Picking another target reloads the timeline of that target from the start.
                if (target.targetKey != presenter.targetKey) {
                    presenter.loadTimelines(true, false, target.targetKey)
                    // Redraws every chip so that convert recolours them against
                    // presenter.targetKey: black for the selected target and third black for the
                    // rest. Tapping the selected target does nothing.
                    filterAdapter?.notifyDataSetChanged()
                }
            }
        }) {
            override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder?, item: TargetBean) {
                holder?.setText(R.id.tvName, item.name)
                holder?.setTextColor(R.id.tvName, ResourceHelper.getColor(
                        if (presenter.targetKey == item.targetKey) R.color.cdc_black else R.color.cdc_third_black))
            }
        }
        filterRecycler.adapter = filterAdapter

        // The click looks up the index by object in the presenter's list, so presenter calls get
        // the card's current position.
        adapter = TimelineAdapter(context, presenter.timelines, OnViewClickListener<TimeLine> { v, t ->
            val index = presenter.timelines.indexOf(t)
            t?.let {
                when (v?.id) {
                    R.id.ftvAvatar -> Navigator.openUserspace(context, it.creator?.uid, null, null)
                    // Follow and like act only when checkLoginAndRedirect returns true. Follow
                    // toggles on isSubscribe being 0, and like fires only while isUp is 0, so a
                    // card already liked ignores the tap.
                    R.id.subscribe -> if (AppInitializer.checkLoginAndRedirect(context, null)) {
                        if (it.isSubscribe == 0) presenter.subscribe(index, it.creator?.uid)
                        else presenter.unsubscribe(index, it.creator?.uid)
                    }
                    R.id.tvLike -> if (AppInitializer.checkLoginAndRedirect(context, null) && it.isUp == 0) presenter.likeDynamic(index, it.id)
                    // The comment button opens the detail with true, and every other tap on the
                    // card opens it with false.
                    R.id.tvComment -> Navigator.openDynamicDetail(activity, true, it.id, "")
                    else -> Navigator.openDynamicDetail(activity, false, it.id, "")
                }
            }
        })
        layoutManager = LinearLayoutManager(context)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.addHeaderView(header)
        rv.setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // an empty breakpoint means the last page is in: loading on would fetch the first page again (and rebind the cards)
                if (presenter.breakpoint.isNullOrEmpty()) rv.setHasMoreItems(false) else presenter.loadTimelines(false, true, null)
            }
        })
        rv.setPullToRefreshListener(object : OnRetryListener {
            override fun onRetry() {
                // Marks the pull, so that onEmptyEvent(1) keeps the full-page loader hidden and
                // onEmptyEvent(2) stops the spinner.
                refreshing = true
                presenter.loadTimelines(true, false, null)
            }
        })
        // The state page's reload starts again from the first page.
        emptyView?.setReloadListener(View.OnClickListener { presenter.loadTimelines(true, false, null) })
        // mode 0: the video sits in the card's TimeLineBottomBar (R.id.dyVideo), not under the id itself
        setupTimeline(rv.innerRecyclerView, 0, R.id.rlTimeBar)
        // The presenter is bound before the first load so its results can reach this fragment, and
        // unbinding in onDestroyView keeps them from reaching a dead view.
        presenter.setValue(this)
        presenter.loadTimelines(true, false, null)
    }

    override fun onDestroyView() {
        presenter.clearValue()
        super.onDestroyView()
    }

    override fun onItemClick(view: View?, bean: CommonBean?) {
        AppInitializer.handleBeanClick(context, bean, null)
    }

    fun setBanners(list: List<CommonBean>?) {
        // Clears and refills rather than replacing, because the banner holds this exact list; a
        // null or empty list hides the banner.
        presenter.commonBeans.clear()
        if (!list.isNullOrEmpty()) presenter.commonBeans.addAll(list)
        banner?.visibility = if (presenter.commonBeans.isEmpty()) View.GONE else View.VISIBLE
        banner?.notifyDataSetChanged()
    }

    fun setFilters(list: List<TargetBean>?) {
        presenter.targets.clear()
        if (!list.isNullOrEmpty()) presenter.targets.addAll(list)
        // The filter row is rebuilt from the presenter's list, so a null list leaves it empty.
        filterAdapter?.replaceAll(presenter.targets)
    }

    fun setTimelines(list: List<TimeLine>, refresh: Boolean) {
        // A refresh drops the old posts before the new page is added; otherwise the page is
        // appended.
        if (refresh) {
            presenter.timelines.clear()
            scrollListener?.updateFilterVisibility()
        }
        presenter.timelines.addAll(list)
        adapter?.notifyDataSetChanged()
        // A non-empty page means more may follow (8), an empty first page shows the empty state
        // (6), and an empty page after earlier ones toasts that there is no more (7). With 10
        // posts shown, an empty page gives 7.
        when {
            list.isNotEmpty() -> onEmptyEvent(8)
            presenter.timelines.isEmpty() -> onEmptyEvent(6)
            else -> onEmptyEvent(7)
        }
    }

    fun showUnread(info: UnReadInfo?) {
        val count = info?.count ?: 0
        unreadView?.visibility = if (count > 0) View.VISIBLE else View.GONE
        // The text is set even when hidden, and a null info counts as 0.
        unreadView?.text = getString(R.string.main_home_unread, count)
    }

    fun markSubscribed(index: Int) = markAuthor(index, 1)

    fun markUnsubscribed(index: Int) = markAuthor(index, 0)

    /** Every card of the author of the card at index follows the change. */
    private fun markAuthor(index: Int, subscribed: Int) {
        // An index out of range, or a card without an author uid, changes nothing.
        val uid = presenter.timelines.getOrNull(index)?.creator?.uid ?: return
        // If cards 0, 3 and 5 share an author, following from card 3 updates all three and rebinds
        // each with the payload sub.
        presenter.timelines.forEachIndexed { i, t ->
            if (t.creator?.uid == uid) {
                t.isSubscribe = subscribed
                adapter?.notifyItemChanged(i, "sub")
            }
        }
    }

    fun markLiked(index: Int) {
        // Bumps the count locally and sets isUp, so the like button ignores further taps on this
        // card.
        presenter.timelines.getOrNull(index)?.apply { upCount++; isUp = 1 }
        adapter?.notifyItemChanged(index, "like")
    }

    override fun onEmptyEvent(event: Int) {
        val rv = rv ?: return
        when (event) {
            // The full-page loader shows only on a first load that is not a pull: during a pull
            // the spinner is enough, and once content has shown the list stays up.
            1 -> if (!refreshing && !hasLoaded) {
                rv.visibility = View.GONE
                emptyView?.visibility = View.VISIBLE
                emptyView?.showView(1)
            }
            // Content has arrived, so any pull spinner stops, later loads keep the list up, and
            // the load-more footer ends.
            2 -> {
                if (refreshing) {
                    rv.setRefreshing(false)
                    refreshing = false
                }
                hasLoaded = true
                rv.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
                rv.onFinishLoadMore()
            }
            // Errors and the empty state stop refreshing and paging. The state page replaces the
            // list only when there are no posts, so a network error while paging through 20 posts
            // only stops paging.
            3, 4, 5, 6 -> {
                rv.setRefreshing(false)
                rv.setHasMoreItems(false)
                if (presenter.timelines.isEmpty()) {
                    emptyView?.visibility = View.VISIBLE
                    emptyView?.showView(event)
                }
            }
            7 -> {
                ToastUtils.show(context, R.string.play_str_nomoredata)
                rv.setHasMoreItems(false)
            }
            // Re-arms load more after a non-empty page.
            8 -> rv.setHasMoreItems(true)
        }
    }
}
