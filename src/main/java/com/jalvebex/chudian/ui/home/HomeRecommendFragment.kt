/*
 * Shows the home recommend feed: a pull-to-refresh list whose header holds a poster banner and a
 * row of gender filter tags, followed by a 12-column grid of panels and a loading footer.
 * RecommendPresenter owns the data; once the views exist it is bound with setValue(this), and it
 * calls back through the RecommendView methods (updateBannerAndFilter, updateList, onEmptyEvent,
 * setBubbleInfo). onEmptyEvent codes drive the refresh spinner, the load-more state and the footer
 * display. Pull-to-refresh and the footer reload button do not fetch here; they release players
 * and hand the current gender to the BreakpointListener, while a filter tap re-requests the home
 * data directly.
 */
package com.jalvebex.chudian.ui.home

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.HomeBean
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.CardNavigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import com.jalvebex.miroro.widget.convenientbanner.ConvenientBanner
import com.jalvebex.miroro.widget.convenientbanner.holder.CBViewHolderCreator
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.main_fragment_home_recommend.*
import tv.miroro.basis.router.Router
import tv.miroro.play.api.VideoCacheManager
import tv.miroro.play.api.VoiceManager
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.FilterBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.play.ui.playlist2.PanelAdapter
import tv.miroro.play.ui.panel.BannerItemHolder
import tv.miroro.play.widget.GridSpacingDecoration
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter

class HomeRecommendFragment : TimelineFragment(), com.jalvebex.miroro.widget.convenientbanner.listener.OnBannerItemClickListener<CommonBean>, RecommendView {

    companion object {
        /**
         * The HomeBean goes into the arguments only when non-null, so onCreate then reads null;
         * the two listeners are set as plain fields rather than saved in the Bundle.
         */
        fun newInstance(bean: HomeBean?, onScrollListener: HeaderAutoHideListener, homeRefreshListener: BreakpointListener): HomeRecommendFragment {
            val fragment = HomeRecommendFragment()
            if (bean != null) {
                val bundle = Bundle()
                bundle.putSerializable("homeBean", bean)
                fragment.arguments = bundle
            }
            fragment.scrollListener = onScrollListener
            fragment.refreshListener = homeRefreshListener
            return fragment
        }
    }

    var presenter: RecommendPresenter? = null
        private set
    private var banner: ConvenientBanner<CommonBean>? = null
    private var filterRecycler: RecyclerView? = null
    var filterAdapter: BaseRecyclerAdapter<TargetBean>? = null
        private set
    private var adapter: PanelAdapter? = null
    private var loadingView: EmptyLoadingView? = null
    var scrollListener: HeaderAutoHideListener? = null
    private var refreshListener: BreakpointListener? = null
    var refreshing = false
    private var hasLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created only once per instance and seeded with the bean, so it already
        // holds posters when onViewCreated runs.
        val bean: HomeBean? = arguments?.getSerializable("homeBean") as HomeBean?
        if (presenter == null) {
            presenter = RecommendPresenter()
            presenter?.updateHome(bean)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = R.layout.main_fragment_home_recommend
        val view = inflater.inflate(layoutId, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //刷新控件配置
        val offset = ResourceHelper.dpToPx(99f)
        // The spinner starts at the 99dp offset and travels to 1.5 times it, e.g. 297px at 3x
        // density ends at 445px after truncation; the same offset as top padding with
        // clipToPadding off lets items scroll under the header area.
        rv.setProgressViewOffset(false, offset, (1.5 * offset).toInt())
        rv.innerRecyclerView.setPadding(0, offset, 0, ResourceHelper.dpToPx(10f))
        rv.innerRecyclerView.clipToPadding = false

        rv.addOnScrollListener(scrollListener)
        rv.setPullToRefreshEnabled(true)
        //头部控件
        val listHeaderView = LayoutInflater.from(context).inflate(R.layout.main_header_home_recommend, null, false)
        banner = listHeaderView.findViewById(R.id.banner)
        banner?.let {
            val holderCreator = object : CBViewHolderCreator<CommonBean> {
                override fun getLayoutId(): Int {
                    return R.layout.main_item_banner_item2
                }

                override fun createHolder(itemView: View): Holder<CommonBean> {
                    return BannerItemHolder(itemView, this@HomeRecommendFragment)
                }
            }
            // The banner is given the presenter's poster list (or an empty one when there is no
            // presenter); updateBanner later only redraws, so it relies on this list being the one
            // that is updated.
            it.setPages(holderCreator, presenter?.posters ?: mutableListOf())
        }
        val sourceResIds = intArrayOf(R.drawable.play_icon_banner_indicator_normal, R.drawable.play_icon_banner_indicator_selected)
        banner?.setPageIndicatorPosition(Gravity.END or Gravity.BOTTOM, 0, 0, ResourceHelper.dpToPx(30f), ResourceHelper.dpToPx(26f))
        banner?.setPageIndicator(sourceResIds)
        // Pages turn automatically every 6000 ms.
        banner?.startTurning(6000)
        //过滤标签
        filterRecycler = listHeaderView.findViewById(R.id.rvFilter)
        filterRecycler?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val filterItemClickListener = object : OnItemClickListener {
            override fun onChildClick(view: View?, i: Int) {
                filterAdapter?.let {
                    val targetBean = it.getItem(i)
                    targetBean?.let {
                        // A tap on the already selected tag does nothing; otherwise the new key is
                        // stored, every tag is redrawn so the colours swap, and the feed restarts
                        // from the first page.
                        if (presenter?.gender !=it.targetKey) {
                            presenter?.gender = it.targetKey
                            filterAdapter?.notifyDataSetChanged()
                            resetAndRefresh()
                        }
                    }
                }
            }
        }
        filterAdapter = object : BaseRecyclerAdapter<TargetBean>(null, R.layout.main_item_recommend_filter, filterItemClickListener) {
            override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder?, item: TargetBean) {
                holder?.setText(R.id.tvName, item.name)
                // The tag whose targetKey equals the presenter's gender is drawn in the darker
                // colour; all others use the lighter one.
                if (presenter?.gender == item.targetKey) {
                    holder?.setTextColor(R.id.tvName, ResourceHelper.getColor(R.color.cdc_black))
                } else {
                    holder?.setTextColor(R.id.tvName, ResourceHelper.getColor(R.color.cdc_third_black))
                }
            }
        }
        filterRecycler?.adapter = filterAdapter
        //焦点停留在过滤标签上
        filterRecycler?.isFocusableInTouchMode = false
        filterRecycler?.requestFocus()
        //底部滚动列表
        val itemClickListener = object : ItemClickListener<CommonBean> {
            override fun onItemClick(view: View?, bean: CommonBean?) {
                CardNavigator.navigate(context, bean, view, adapter, presenter = presenter)
            }
        }
        adapter = PanelAdapter(itemClickListener)
        layoutManager = GridLayoutManager(context, 12)
        (layoutManager as GridLayoutManager).setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Header and footer views take all 12 spans; for other rows the position is
                // shifted by the header count before asking the adapter, e.g. with one header,
                // list position 3 is adapter item 2, and PanelAdapter.adjustSize maps its view
                // type to a span width.
                return if (rv.isHeaderView(position) || rv.isFooterView(position)) {
                    12
                } else {
                    val adapterPosition = position - rv.headerViewCount
                    val spanType = adapter?.getItemViewType(adapterPosition)
                    PanelAdapter.adjustSize(spanType, 12)
                }
            }
        })
        rv.addItemDecoration(GridSpacingDecoration(layoutManager as GridLayoutManager, 0))
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        rv.addHeaderView(listHeaderView)

        // The loading footer is a separate footer view from the load-more footer and shows the
        // empty, error and loading states through showView.
        loadingView = LayoutInflater.from(context).inflate(R.layout.main_footer_home_loading, rv, false) as EmptyLoadingView
        rv.addFooterView(loadingView!!)

        rv.setLoadMoreFooter(DefaultLoadMoreView(context))
        rv.setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                presenter?.requestRecommend()
            }
        })
        // Pull-to-refresh and the reload button do the same thing: stop voice and video playback,
        // clear the video cache, mark refreshing and pass the gender to the refresh listener;
        // refreshing is cleared again by event 2.
        rv.setPullToRefreshListener(object : OnRetryListener {
            override fun onRetry() {
                VoiceManager.instance.release()
                GSYVideoManager.releaseAllVideos()
                VideoCacheManager.clear()
                refreshing = true
                notifyRefresh()
            }
        })
        loadingView?.setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                VoiceManager.instance.release()
                GSYVideoManager.releaseAllVideos()
                VideoCacheManager.clear()
                refreshing = true
                notifyRefresh()
            }
        })
        setupTimeline(rv.innerRecyclerView, 1, R.id.videoView)
        //开启
        presenter?.setValue(this)
        presenter?.dispatchData()
        presenter?.startTimer()
        bubbleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only a logged-in user gets through; then the target's key is opened through
                // MineRouteService if such a service is registered, the presenter is told via
                // openTarget, and the bubble is hidden.
                if (AppInitializer.checkLoginAndRedirect(context, null)) {
                    presenter?.target?.let {
                        Router.getInstance().get(MineRouteService::class.java)?.run {
                            open(context, it.targetKey, null, null, null, null, null)
                        }
                    }
                    presenter?.openTarget()
                    bubbleView.setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     * The load-more count is reset before requestHome so paging starts over for the new filter.
     */
    private fun resetAndRefresh() {
        rv.resetLoadMoreCount()
        presenter?.requestHome()
    }

    /**
     * The refresh is delegated to the listener with the selected gender, which may be null when
     * there is no presenter.
     */
    fun notifyRefresh() {
        refreshListener?.onBreakpoint(presenter?.gender)
    }

    fun setHomeBean(bean: HomeBean?) {
        presenter?.updateHome(bean)
    }

    override fun onDestroyView() {
        presenter?.clearValue()
        super.onDestroyView()
    }

    fun updateBanner(list: List<CommonBean>?) {
        // The banner is hidden for a null or empty list and shown otherwise; notifyDataSetChanged
        // then redraws from the list passed to setPages.
        if (list != null && list.isNotEmpty()) {
            banner?.setVisibility(View.VISIBLE)
        } else {
            banner?.setVisibility(View.GONE)
        }
        banner?.notifyDataSetChanged()
    }

    override fun onItemClick(view: View?, bean: CommonBean?) {
        AppInitializer.handleBeanClick(context, bean, null)
    }

    override fun updateBannerAndFilter(poster: List<CommonBean>, bean: FilterBean?) {
        updateBanner(poster)
        // The filter row is shown and its items replaced only when the FilterBean has items;
        // otherwise it is hidden and keeps its old items.
        if (bean != null && !bean.items.isNullOrEmpty()) {
            filterRecycler?.visibility = View.VISIBLE
            filterAdapter?.replaceAll(bean.items)
        } else {
            filterRecycler?.setVisibility(View.GONE)
        }
    }

    override fun updateList(list: List<PanelBean>?, clean: Boolean) {
        // An empty result gives event 6 when the list is being replaced or has no items yet, and
        // event 7 (no more data) when earlier pages exist; a non-empty result gives 2 then 8. The
        // list, even null, is still passed on to setPanels or addPanels.
        if (list == null || list.isEmpty()) {
            if (adapter?.getItemCount() ?: 0 == 0 || clean) {
                onEmptyEvent(6)
            } else {
                onEmptyEvent(7)
            }
        } else {
            onEmptyEvent(2)
            onEmptyEvent(8)
        }
        if (clean) {
            scrollListener?.updateFilterVisibility()
            adapter?.setPanels(list)
        } else {
            adapter?.addPanels(list)
        }
    }

    override fun onEmptyEvent(event: Int) {
        when (event) {
            1 -> {
                // Before the first successful load and during a refresh this state is not shown.
                if (!refreshing && hasLoaded) {
                    loadingView?.showView(1)
                }
            }

            2 -> {
                // The spinner is stopped only when this fragment started the refresh; hasLoaded
                // then lets later event 1 show the footer state.
                if (refreshing) {
                    rv.setRefreshing(false)
                    refreshing = false
                }
                hasLoaded = true
                rv.setVisibility(View.VISIBLE)
                loadingView?.showView(2)
            }

            3, 4, 5 -> {
                // Codes 3 to 6 all stop refreshing and disable loading more; 3, 4 and 5 are passed
                // through to the footer as they arrive.
                rv.setRefreshing(false)
                rv.setHasMoreItems(false)
                loadingView?.showView(event)
            }

            6 -> {
                rv.setRefreshing(false)
                rv.setHasMoreItems(false)
                loadingView?.showView(6)
            }

            // 没有更多数据
            7 -> {
                ToastUtils.show(context, R.string.play_str_nomoredata)
                rv.setHasMoreItems(false)
            }

            // 还有更多数据
            8 -> {
                rv.setHasMoreItems(true)
            }
        }
    }

    override fun setBubbleInfo(info: CommonBean) {
        bubbleView.setTextAndAvatar(info.name, info.cover)
    }
}
