/*
 * Hosts the home screen: a header row above a ViewPager whose tabs come from HomePresenter. In
 * onViewCreated it builds the pager adapter over the presenter's own tab list and attaches itself
 * to the presenter. It then asks the presenter for cached data and a fresh network load, and the
 * presenter calls showTabs and showHomeData back. Because the adapter holds the same list object
 * the presenter refills, showTabs only has to notify the adapter and re-link the tab strip.
 * Switching pages or pausing releases voice and video playback, so nothing keeps playing from a
 * page that is no longer shown.
 */
package com.jalvebex.chudian.ui.home

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.HomeBean
import com.jalvebex.chudian.bean.PageTabBean
import com.jalvebex.chudian.bootstrap.AppInitializer
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.widgets.OverScrollViewPager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.main_fragment_home_main.*
import tv.miroro.play.api.VideoCacheManager
import tv.miroro.play.api.VoiceManager
import tv.miroro.zues.utils.systemBar.StatusBarUtils
import tv.miroro.zues.widget.sticky.Bounds
import tv.miroro.zues.widget.sticky.PagerSlidingTabStrip

class HomeFragment : BaseFragment(), ViewPager.OnPageChangeListener, View.OnClickListener, BreakpointListener {
    /**
     * Created in onViewCreated and handed to every page fragment; because it is lateinit, reading
     * it before onViewCreated throws.
     */
    private lateinit var listener: HeaderAutoHideListener

    /** 系统状态栏高度 */
    private var statusBarHeight = 0
    /**
     * Created in onCreate, so it outlives each view; it is attached with setValue in onViewCreated
     * and detached with clearValue in onDestroyView.
     */
    private var presenter: HomePresenter? = null
    private var pagerAdapter: HomePagerAdapter? = null

    /**
     * Set by the adapter's setPrimaryItem to the page now shown, but only when that page is a
     * BaseFragment.
     */
    private var currentPage: BaseFragment? = null
    /**
     * Held here so getItem returns the same instance for the timeline and recommend tabs, and so
     * showHomeData can reach the recommend page.
     */
    var timelineFragment: HomeTimelineFragment? = null
    var recommendFragment: HomeRecommendFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Measured once per fragment instance, so onViewCreated can offset the layout by this
        // amount.
        statusBarHeight = StatusBarUtils.getStatusBarHeight(activity)
        presenter = HomePresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_home_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On API 23 and up the top padding of rlTop and vp grows by the status bar height: a
        // padding of 0 with a 72 px bar becomes 72. Each run adds to the current padding, so it
        // relies on running once per created view.
        if (Build.VERSION.SDK_INT >= 23) {
            // keep the header and pager below the status bar
            view.findViewById<RelativeLayout>(R.id.rlTop).setPadding(view.findViewById<RelativeLayout>(R.id.rlTop).paddingLeft, view.findViewById<RelativeLayout>(R.id.rlTop).paddingTop + statusBarHeight, view.findViewById<RelativeLayout>(R.id.rlTop).paddingRight, view.findViewById<RelativeLayout>(R.id.rlTop).paddingBottom)
            view.findViewById<OverScrollViewPager>(R.id.vp).setPadding(view.findViewById<OverScrollViewPager>(R.id.vp).paddingLeft, view.findViewById<OverScrollViewPager>(R.id.vp).paddingTop + statusBarHeight, view.findViewById<OverScrollViewPager>(R.id.vp).paddingRight, view.findViewById<OverScrollViewPager>(R.id.vp).paddingBottom)
        }
        // rlTop is the header view this listener controls, and the same listener is passed to
        // every page.
        listener = HeaderAutoHideListener(context!!, rlTop, null, 0)
        // The adapter receives the presenter's tabs list itself, not a copy, so the presenter's
        // clear and addAll show up after notifyDataSetChanged. It must exist before loadCachedHome
        // below, which can call showTabs at once.
        pagerAdapter = HomePagerAdapter(childFragmentManager, presenter?.tabs)
        vp.adapter = pagerAdapter
        vp.addOnPageChangeListener(this)
        // Over-scrolling past the pager's edge opens the category screen, the same target as
        // ivShowCategory.
        vp.setOverScrollListener(object : OverScrollViewPager.OverScrollListener {
            override fun onOverScroll() {
                Navigator.openCategory(context)
            }
        })
        ivLeft.setOnClickListener(this)
        ivRight.setOnClickListener(this)
        ivShowCategory.setOnClickListener(this)
        // Attaching comes first so the presenter's callbacks reach this fragment. Cached data is
        // shown right away, then fetchHome(true, "") reloads from the start and replaces it on
        // success.
        presenter?.setValue(this)
        presenter?.loadCachedHome()
        presenter?.fetchHome(true, "")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivLeft -> {
                Navigator.openSearch(context)
            }
            R.id.ivRight -> {
                // The follow page opens only when checkLoginAndRedirect returns true.
                if (AppInitializer.checkLoginAndRedirect(context, null)) {
                    Navigator.openFollowPage(context)
                }
            }
            R.id.ivShowCategory -> {
                Navigator.openCategory(context)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * On a page change the header listener rechecks its filter visibility, voice and video
     * playback stop, and the video cache is cleared.
     */
    override fun onPageSelected(position: Int) {
        listener.updateFilterVisibility()
        VoiceManager.instance.release()
        GSYVideoManager.releaseAllVideos()
        VideoCacheManager.clear()
    }

    /**
     * Pausing also stops playback, but unlike onPageSelected it keeps the video cache.
     */
    override fun onPause() {
        super.onPause()
        VoiceManager.instance.release()
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * Builds pages from the shared tab list by targetKey. FragmentStatePagerAdapter calls getItem
     * only when it needs a fragment for a position, and the tab strip asks here for colors and
     * margins, which are the same for every tab.
     */
    private inner class HomePagerAdapter(fm: FragmentManager, tabs: List<PageTabBean>?) : FragmentStatePagerAdapter(fm), PagerSlidingTabStrip.TabStyleProvider {
        private val tabs: List<PageTabBean>?
        private val tabMargins: Bounds
        private val tabColors: IntArray
        init {
            // A negative 6 dp value and a 3 dp value are converted to pixels once and shared by
            // all tabs.
            val margin = ResourceHelper.dpToPx(-6f)
            val padding = ResourceHelper.dpToPx(3f)
            tabMargins = Bounds(padding, margin, 0, 0)
            tabColors = intArrayOf(0x00000001, 0x00000006)
            this.tabs = tabs
        }

        override fun getItem(position: Int): Fragment {
            // tabs is taken as non-null here; when it is null getCount returns 0, so the pager has
            // no position to ask for.
            val tab = tabs!![position]
            when (tab.targetKey) {
                "timeline" -> {
                    // The timeline and recommend pages are created once and reused; any other key
                    // gets a new HomeTabFragment on every call.
                    if (timelineFragment == null) {
                        timelineFragment = HomeTimelineFragment.newInstance(listener)
                    }
                    return timelineFragment!!
                }
                "recommend" -> {
                    if (recommendFragment == null) {
                        // The recommend page receives the presenter's current homeBean, and this
                        // fragment as its breakpoint listener, which routes onBreakpoint back
                        // here.
                        recommendFragment = HomeRecommendFragment.newInstance(presenter?.homeBean, listener, this@HomeFragment)
                    }
                    return recommendFragment!!
                }
                else -> {
                    return HomeTabFragment.newInstance(tab.targetKey, listener)
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val tab = tabs!![position]
            return tab.name
        }

        override fun getCount(): Int {
            return tabs?.size ?: 0
        }

        override fun getTabColors(position: Int): IntArray {
            return tabColors
        }

        override fun getTabMargins(position: Int): Bounds {
            return tabMargins
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
            if (`object` is BaseFragment) {
                currentPage = `object`
            }
        }
    }

    /**
     * tabList is not read, because the adapter already holds the same list. After the adapter is
     * notified, the strip is re-linked to vp, and both the pager and the strip move to
     * selectedIndex.
     */
    fun showTabs(tabList: List<PageTabBean>, selectedIndex: Int) {
        pagerAdapter?.notifyDataSetChanged()
        slidingTabStrip?.setViewPager(vp)
        vp.setCurrentItem(selectedIndex)
        slidingTabStrip.setSelectItem(selectedIndex)
    }

    /**
     * Only the recommend page receives new data, and only if getItem has already created it.
     */
    fun showHomeData(homeBean: HomeBean) {
        recommendFragment?.setHomeBean(homeBean)
    }

    /**
     * Reloads with isUpdate true and passes the breakpoint as lastId; fetchHome resets the
     * presenter's own breakpoint first.
     */
    override fun onBreakpoint(breakpoint: String?) {
        presenter?.fetchHome(true, breakpoint)
    }

    /**
     * Detaches before the view is destroyed, so presenter callbacks that arrive later return early
     * on hasValue().
     */
    override fun onDestroyView() {
        presenter?.clearValue()
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }
}
