/*
 * Shows a game's home tab as a pull-to-refresh grid with an auto-turning banner header, a
 * sort/filter header and a status footer, all fed by a GamePresenter. onCreate builds the
 * presenter from the "gameId" argument and picks a LayoutConfig. onViewCreated wires the views,
 * hands the fragment to the presenter with setValue and requests the first page. The presenter
 * then calls showFilters, showPanels and onEmptyEvent, which update the banner, popups, adapter
 * and footer, with the refreshing and loaded flags carrying state between those calls. The two
 * LayoutConfig variants supply the offsets that differ between placement under a toolbar and
 * placement inside a tab.
 */
package com.jalvebex.chudian.ui.home

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.TextView
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.CardNavigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import com.jalvebex.miroro.widget.convenientbanner.ConvenientBanner
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder
import com.jalvebex.miroro.widget.convenientbanner.holder.HolderCreator
import com.jalvebex.miroro.widget.convenientbanner.listener.OnBannerItemClickListener
import kotlinx.android.synthetic.main.main_fragment_home_tab.*
import tv.miroro.basis.rxjava.RxScheduler
import tv.miroro.basis.rxjava.thread.ThreadType
import tv.miroro.play.api.VideoCacheManager
import tv.miroro.play.api.VoiceManager
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.FilterBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.play.ui.popup.FilterCallback
import tv.miroro.play.ui.popup.FilterPopup
import tv.miroro.play.ui.popup.ItemSelectListener
import tv.miroro.play.ui.popup.SortPopup
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.play.ui.playlist2.PanelAdapter
import tv.miroro.play.ui.panel.BannerItemHolder
import tv.miroro.play.widget.GridSpacingDecoration
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.utils.systemBar.StatusBarUtils
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView
import java.util.concurrent.TimeUnit

class HomeTabFragment : TimelineFragment(), OnBannerItemClickListener<CommonBean> {

    private var presenter: GamePresenter? = null

    /**
     * Set only by newInstance and kept in this field, not in the arguments Bundle; when it is null
     * no scroll listener is attached to the list.
     */
    private var scrollListener: HeaderAutoHideListener? = null
    private var bannerView: ConvenientBanner<CommonBean>? = null
    private var adapter: PanelAdapter? = null
    private var sortPopup: SortPopup? = null
    private var filterPopup: FilterPopup? = null
    private var headerView: View? = null
    private var sortText: TextView? = null
    private var selectText: TextView? = null
    private var footerView: EmptyLoadingView? = null
    /**
     * True from a user-started refresh (pull or footer reload) until event 2 stops the spinner and
     * clears it; while true, event 1 leaves the footer alone.
     */
    private var refreshing: Boolean = false
    /**
     * Becomes true on the first event 2 and is never reset here, so event 1 can only change the
     * footer after at least one successful load.
     */
    private var loaded: Boolean = false
    /**
     * Defaults to the toolbar layout; onCreate swaps in TabLayoutConfig when the "from" argument
     * is "gameTab".
     */
    private var config: LayoutConfig = TopLayoutConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing gameId becomes an empty string, so the presenter is always built.
        val gameId = arguments?.getString("gameId") ?: ""
        val from = arguments?.getString("from")
        this.presenter = GamePresenter(gameId)

        // newInstance writes "gameTab" only when no listener is given, so a fragment created with
        // a listener keeps TopLayoutConfig.
        if ("gameTab" == from) {
            this.config = TabLayoutConfig()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_home_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //top offset for alignment with progress bar
        val offset = config.getProgressOffset()
        // Only TopLayoutConfig moves the spinner; the end point is 1.5 times the start, e.g. an
        // offset of 297px ends at 445px after truncation.
        if (config.useProgressOffset()) {
            rv.setProgressViewOffset(false, offset, (1.5 * offset).toInt())
        }

        // The top padding matches the config offset so the first header starts below whatever
        // overlays the list; clipToPadding false lets rows scroll up through that padding instead
        // of being cut at it.
        rv.innerRecyclerView.setPadding(0, offset, 0, ResourceHelper.dpToPx(10f))
        rv.innerRecyclerView.clipToPadding = false

        if (scrollListener != null) {
            rv.addOnScrollListener(scrollListener)
        }
        rv.setPullToRefreshEnabled(true)

        //Banner
        val bannerHeader = LayoutInflater.from(context).inflate(R.layout.main_header_home_tab, rv, false)
        // Pages come from presenter?.posters, or a new empty list without a presenter;
        // updateBanner never passes a new list, it only toggles visibility and notifies.
        bannerView = bannerHeader.findViewById(R.id.banner) as ConvenientBanner<CommonBean>?
        bannerView?.let {
            it.setPages(object : HolderCreator<CommonBean> {

                override fun getLayoutId(): Int {
                    return R.layout.main_item_banner_item2
                }

                override fun createHolder(itemView: View): Holder<CommonBean> {
                    // Each banner page reports taps to this fragment, so they arrive in
                    // onItemClick further down.
                    return BannerItemHolder(itemView, this@HomeTabFragment)
                }

            }, presenter?.posters ?: mutableListOf())
        }

        val indicators = intArrayOf(R.drawable.play_icon_banner_indicator_normal, R.drawable.play_icon_banner_indicator_selected)
        bannerView?.setPageIndicatorPosition(Gravity.END or Gravity.BOTTOM, 0, 0, ResourceHelper.dpToPx(30f), ResourceHelper.dpToPx(26f))
        bannerView?.setPageIndicator(indicators)
        bannerView?.startTurning(6000)


        //Recycler View
        adapter = PanelAdapter(object : ItemClickListener<CommonBean> {
            override fun onItemClick(view: View?, bean: CommonBean?) {
                // Card taps go to CardNavigator together with the adapter and presenter.
                CardNavigator.navigate(context,
                        bean,
                        view,
                        adapter,
                        presenter = presenter)
            }
        })


        // A 12-column grid: headers and footers span all 12 columns, and other rows get a span
        // from PanelAdapter.adjustSize for their view type. Subtracting headerViewCount turns a
        // list position into an adapter position, e.g. with the two headers added below, list
        // position 2 is adapter item 0.
        layoutManager = GridLayoutManager(context, 12)
        (layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val size: Int
                if (rv.isHeaderView(position) || rv.isFooterView(position)) {
                    size = 12
                } else {
                    size = PanelAdapter.adjustSize(adapter?.getItemViewType(position - rv.headerViewCount), 12)
                }
                return size
            }
        }

        rv.addItemDecoration(GridSpacingDecoration(layoutManager as GridLayoutManager, 0))
        rv.layoutManager = layoutManager
        //select header
        headerView = LayoutInflater.from(context).inflate(R.layout.main_header_home_select_sort, rv, false)
        sortText = headerView?.findViewById(R.id.tvSort) as TextView?
        selectText = headerView?.findViewById(R.id.tvSelect) as TextView?
        val selectLayout = headerView?.findViewById(R.id.flSelect) as FrameLayout?
        val sortLayout = headerView?.findViewById(R.id.flSort) as FrameLayout?

        sortLayout?.setOnClickListener {
            // The list scrolls first so the header sits at its target height before the popup
            // drops below it.
            scrollThenRun {
                showPopShadow()
                sortPopup?.showAsDropDown(headerView)
                // Popups exist only after showFilters received data, so the arrow flips up only
                // when a popup actually opens.
                if (sortPopup != null) {
                    updateArrow(sortText, true)
                }
            }
        }

        selectLayout?.setOnClickListener {
            scrollThenRun {
                showPopShadow()
                filterPopup?.showAsDropDown(headerView)
                if (filterPopup != null) {
                    updateArrow(selectText, true)
                }
            }
        }


        // Header order is banner first, then the sort/filter header, which is why getSpanSize
        // offsets by the header count.
        rv.setAdapter(adapter)
        rv.addHeaderView(bannerHeader)
        rv.addHeaderView(headerView!!)

        //footer
        footerView = LayoutInflater.from(context).inflate(R.layout.main_footer_home_loading, rv, false) as EmptyLoadingView?
        rv.addFooterView(footerView!!)
        rv.setLoadMoreFooter(DefaultLoadMoreView(context))

        //interactive listeners
        rv.setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Loading more reuses the presenter's current params and sort key with refresh
                // false, so showPanels appends the result.
                presenter?.requestGames(presenter?.params, presenter?.sortKey, false)
            }
        })

        rv.setPullToRefreshListener(object : OnRetryListener {
            // Before reloading, voice playback and all video players are released and the video
            // cache cleared; the refreshing flag lets event 2 stop the spinner afterwards.
            override fun onRetry() {
                VoiceManager.instance.release()
                com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
                VideoCacheManager.clear()
                setRefreshingFlag(true)
                presenter?.requestGames(presenter?.params, presenter?.sortKey, true)
            }
        })

        // The footer's reload button repeats the pull-to-refresh sequence exactly.
        footerView?.setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                VoiceManager.instance.release()
                com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
                VideoCacheManager.clear()
                setRefreshingFlag(true)
                presenter?.requestGames(presenter?.params, presenter?.sortKey, true)
            }
        })

        setupTimeline(rv.innerRecyclerView, 1, 2131690094)
        // The presenter gets this fragment here and loses it again in onDestroyView.
        presenter?.setValue(this)
        // The first request carries no filter params and an empty sort key.
        presenter?.requestGames(null, "", true)
    }

    /**
     * Sizes the dim overlay to cover everything from the header's bottom edge to the bottom of the
     * screen. For example, header top at 300px, height 100px, plus 48dp (144px at density 3) gives
     * 544, and a 2000px screen leaves a 1456px overlay.
     */
    private fun showPopShadow() {
        val location = IntArray(2)
        headerView?.getLocationOnScreen(location)
        location[1] += headerView!!.height
        if (config.hasToolbarOffset()) {
            location[1] += ResourceHelper.dpToPx(48f)
        }
        // Converts the bottom-edge coordinate into the remaining height below it.
        location[1] = ResourceHelper.getScreenSize().y - location[1]
        popShadow.layoutParams.height = location[1]
        popShadow.visibility = View.VISIBLE
        val animation = AlphaAnimation(0f, 1f)
        animation.duration = 200
        popShadow.startAnimation(animation)
    }

    private fun hidePopShadow() {
        val animation = AlphaAnimation(1f, 0f)
        animation.duration = 200
        popShadow.startAnimation(animation)
        // The overlay is hidden only after the 200 ms fade has run; the delayed hide goes through
        // disposables.
        RxScheduler.schedule(disposables, ThreadType.MAIN_THREAD, 200L, TimeUnit.MILLISECONDS, Runnable { popShadow.visibility = View.GONE })
    }

    override fun onDestroyView() {
        // Detached before super so the presenter drops the fragment while the view still exists.
        presenter?.clearValue()
        super.onDestroyView()
    }

    /**
     * A null or empty list hides the banner; either way the banner is notified of a data change.
     */
    private fun updateBanner(list: List<CommonBean>?) {
        if (list != null && list.isNotEmpty()) {
            bannerView?.visibility = View.VISIBLE
        } else {
            bannerView?.visibility = View.GONE
        }
        bannerView?.notifyDataSetChanged()
    }

    override fun onItemClick(view: View?, bean: CommonBean?) {
        AppInitializer.handleBeanClick(context, bean, null)
    }

    /**
     * Called by the presenter. The banner is updated on every call, but each popup is built only
     * once, from the first non-empty list; later sort or filter lists are ignored while the popup
     * exists.
     */
    fun showFilters(banners: List<CommonBean>?, sorts: ArrayList<TargetBean>?, selects: ArrayList<FilterBean>?) {

        updateBanner(banners)
        //sort data
        if (sorts != null && sorts.isNotEmpty() && sortPopup == null) {
            llSortSelect.visibility = View.VISIBLE
            sortPopup = SortPopup(context!!, sorts)
            sortPopup?.setListener(object : ItemSelectListener {

                // Choosing a sort resets the load-more count, stores the key on the presenter and
                // shows its name on the header.
                override fun onItemSelected(index: Int, target: TargetBean) {
                    rv.resetLoadMoreCount()
                    presenter?.sortKey = target.targetKey
                    sortText?.text = target.name
                }
            })
            // Dismissing either popup fades the overlay out and points the arrow down again.
            sortPopup?.setOnDismissListener {
                hidePopShadow()
                updateArrow(sortText, false)
            }
        }

        //filter popup
        if (selects != null && selects.isNotEmpty() && filterPopup == null) {
            llSortSelect.visibility = View.VISIBLE
            filterPopup = FilterPopup(context!!, selects)
            filterPopup?.setListener(object : FilterCallback {

                // Only real changes act: a count of 0 restores the plain label, otherwise the
                // formatted one is used, e.g. count 3 fills play_str_select_x with 3; new params
                // go to the presenter.
                override fun onFilterChanged(param: Map<String, String?>, changed: Boolean, count: Int) {
                    if (changed) {
                        rv.resetLoadMoreCount()
                        if (count == 0) {
                            selectText?.text = ResourceHelper.getString(R.string.play_str_select)
                        } else {
                            selectText?.text = context!!.getString(R.string.play_str_select_x, count)
                        }
                        presenter?.updateParams(param)
                    }
                }
            })
            filterPopup?.setOnDismissListener {
                hidePopShadow()
                updateArrow(selectText, false)
            }
        }
    }


    /**
     * With a non-zero offset the list scrolls by that many pixels, negative meaning upward, and
     * the action runs 450 ms later so the smooth scroll can settle; with zero it runs at once.
     */
    private fun scrollThenRun(action: Function0<Unit>) {
        val start = config.getScrollOffset()
        if (start != 0) {
            rv.innerRecyclerView.smoothScrollBy(0, start)
            RxScheduler.schedule(disposables, ThreadType.MAIN_THREAD, 450L, TimeUnit.MILLISECONDS, Runnable { action() })
        } else {
            action()
        }
    }

    /**
     * The arrow points up while a popup is open and down after dismissal; a null view is ignored.
     */
    private fun updateArrow(view: TextView?, up: Boolean) {
        if (view != null) {
            if (up) {
                view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_icon_up, 0)
            } else {
                view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_icon_down, 0)
            }
        }
    }


    /**
     * Maps a page of results onto footer events. An empty result on refresh or with an empty
     * adapter gives event 6, an empty later page gives event 7 (toast), and any panels give event
     * 2 then event 8. Refresh replaces the adapter's panels; otherwise they are appended.
     */
    fun showPanels(panels: List<PanelBean>?, refresh: Boolean) {
        if (panels == null || panels.isEmpty()) {
            if ((adapter?.itemCount ?: 0) == 0 || refresh) {
                onEmptyEvent(6)
            } else {
                onEmptyEvent(7)
            }
        } else {
            onEmptyEvent(2)
            onEmptyEvent(8)
        }

        if (refresh) {
            // Only a refresh asks the scroll listener to update the filter header's visibility.
            scrollListener?.updateFilterVisibility()
            adapter?.setPanels(panels)
        } else {
            adapter?.addPanels(panels)
        }
    }

    fun setRefreshingFlag(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    /**
     * Event codes: 1 shows footer state 1 only after a first load and outside a refresh; 2 ends a
     * pending refresh, marks loaded and shows the list; 3 to 6 stop the spinner, turn load-more
     * off and show that code in the footer; 7 shows a no-more-data toast and turns load-more off;
     * 8 turns load-more back on. Other codes do nothing.
     */
    override fun onEmptyEvent(flag: Int) {
        when (flag) {
            1 -> if (!refreshing && loaded) {
                footerView?.showView(1)
            }
            2 -> {
                if (refreshing) {
                    rv.setRefreshing(false)
                    refreshing = false
                }
                loaded = true
                rv.visibility = View.VISIBLE
                footerView?.showView(2)
            }
            3, 4, 5 -> {
                rv.setRefreshing(false)
                rv.setHasMoreItems(false)
                footerView?.showView(flag)
            }
            6 -> {
                rv.setRefreshing(false)
                rv.setHasMoreItems(false)
                footerView?.showView(6)
            }
            7 -> {
                ToastUtils.show(context, R.string.play_str_nomoredata)
                rv.setHasMoreItems(false)
            }

            8 -> rv.setHasMoreItems(true)
        }
    }

    companion object {

        /**
         * Passing a null listener marks the fragment as a tab, which selects TabLayoutConfig in
         * onCreate.
         */
        fun newInstance(cid: String?, listener: HeaderAutoHideListener?): HomeTabFragment {
            val fragment = HomeTabFragment()
            val args = Bundle()
            args.putString("gameId", cid)
            if (listener == null) {
                args.putString("from", "gameTab")
            }
            fragment.arguments = args
            fragment.scrollListener = listener
            return fragment
        }
    }

    /**
     * The values that differ with placement: list and spinner offset, scroll distance for the
     * header, and whether a toolbar height adds to the overlay's top.
     */
    interface LayoutConfig {
        fun getProgressOffset(): Int
        fun getScrollOffset(): Int
        fun hasToolbarOffset(): Boolean
        fun useProgressOffset(): Boolean
    }

    /**
     * Toolbar placement: 99dp top padding, a shifted spinner, and 48dp added above the popup
     * overlay.
     */
    inner class TopLayoutConfig : LayoutConfig {

        override fun hasToolbarOffset(): Boolean {
            return true
        }

        override fun useProgressOffset(): Boolean {
            return true
        }

        override fun getProgressOffset(): Int {
            return ResourceHelper.dpToPx(99f)
        }

        /**
         * The header's screen y minus the status bar height, so scrolling by it brings the header
         * just under the status bar, e.g. 800 - 72 = 728px.
         */
        override fun getScrollOffset(): Int {
            val location = IntArray(2)
            headerView?.getLocationOnScreen(location)
            location[1] -= StatusBarUtils.getStatusBarHeight(activity)
            return location[1]
        }

    }

    /**
     * Tab placement: 10dp padding, spinner left in place, no toolbar height added to the overlay.
     */
    inner class TabLayoutConfig : LayoutConfig {

        override fun hasToolbarOffset(): Boolean {
            return false
        }

        override fun useProgressOffset(): Boolean {
            return false
        }

        override fun getProgressOffset(): Int {
            return ResourceHelper.dpToPx(10f)
        }

        /**
         * Subtracting a further 44dp stops the scroll with the header 44dp below the status bar.
         */
        override fun getScrollOffset(): Int {
            val location = IntArray(2)
            headerView?.getLocationOnScreen(location)
            location[1] -= ResourceHelper.dpToPx(44f)
            location[1] -= StatusBarUtils.getStatusBarHeight(activity)
            return location[1]
        }
    }
}
