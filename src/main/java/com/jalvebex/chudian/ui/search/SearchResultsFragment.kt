/*
 * Hosts search results as pages in a ViewPager, with a tab strip over them. search() sets whether
 * the keyword is all digits and passes the request to SearchPresenter2. The presenter is attached
 * in onViewCreated and calls back into showResults and onEmptyEvent. showResults rebuilds the
 * fragments and tabs lists in step, one page per tab. A tab with a negative type gets a
 * SearchResultFragment2 built from the shared panel list, and any other tab gets a
 * SearchResultFragment that loads when its page is selected. With no tabs, a single
 * SearchResultFragment2 is shown, and only if there are panels. "More" taps from
 * SearchResultFragment2 pages switch to the tab whose targetKey matches.
 */
package com.jalvebex.chudian.ui.search

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvebex.chudian.R
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.widget.sticky.PagerSlidingTabStrip
import tv.miroro.zues.event.RxBus

class SearchResultsFragment : BaseFragment(), ViewPager.OnPageChangeListener, SearchResultFragment2.MoreClickListener {
  private var presenter: SearchPresenter2? = null
  private var pagerAdapter: SearchPagerAdapter? = null
  /**
   * Index i of fragments belongs to tabs[i] whenever tabs is not empty. showResults always fills
   * the two lists together.
   */
  private val fragments = mutableListOf<BaseFragment>()
  private val tabs = mutableListOf<CommonBean>()
  /**
   * Set to 1 or 2 by search() and passed to every page that showResults builds.
   */
  private var searchType = 2

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    presenter = SearchPresenter2()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.main_fragment_search_result, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A tap on the empty view's reload control asks the presenter to reload.
    view!!.findViewById<EmptyLoadingView>(R.id.emptyView).setReloadListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        presenter?.reload()
      }
    })
    presenter?.setValue(this)
    RxBus.register(this)
  }

  override fun onMoreClick(bean: CommonBean?) {
    if (bean != null) {
      // The loop does not stop at a match, so if several tabs share a targetKey, the last one is
      // selected. With no tabs, nothing matches and the page stays as it is.
      for (i in 0 until tabs.size) {
        val tab = tabs[i]
        if (bean.targetKey == tab.targetKey) {
          if (i in fragments.indices) {
            view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = i
            view!!.findViewById<PagerSlidingTabStrip>(R.id.pagerTags).setSelectItem(i)
          }
        }
      }
    }
  }

  /**
   * State 1 hides the pager and tabs behind the empty view's state 1. State 2 shows them again.
   * States 3 to 6 hide them and pass the state to the empty view, and showResults uses 6 when it
   * builds no pages. Other values change nothing.
   */
  override fun onEmptyEvent(state: Int) {
    when (state) {
      1 -> {
        view!!.findViewById<PagerSlidingTabStrip>(R.id.pagerTags).visibility = View.GONE
        view!!.findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE
        view!!.findViewById<EmptyLoadingView>(R.id.emptyView).showView(1)
      }
      2 -> {
        view!!.findViewById<PagerSlidingTabStrip>(R.id.pagerTags).visibility = View.VISIBLE
        view!!.findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
        view!!.findViewById<EmptyLoadingView>(R.id.emptyView).showView(2)
      }
      3, 4, 5, 6 -> {
        view!!.findViewById<PagerSlidingTabStrip>(R.id.pagerTags).visibility = View.GONE
        view!!.findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE
        view!!.findViewById<EmptyLoadingView>(R.id.emptyView).showView(state)
      }
    }
  }

  /**
   * Pages come straight from the outer fragments list, so showResults builds a new adapter each
   * time that list is replaced.
   */
  private inner class SearchPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
      return getFragmentAt(position)
    }

    fun getFragmentAt(position: Int): BaseFragment {
      return fragments[position]
    }

    override fun getCount(): Int {
      return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
      // Guards the case with no tabs, where a single page has no title.
      if (position in 0 until tabs.size) {
        return tabs[position].name
      }
      return ""
    }
  }

  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

  }

  override fun onPageSelected(position: Int) {
    // Only SearchResultFragment pages load on selection, while SearchResultFragment2 pages already
    // hold their panels.
    val fragment = fragments[position]
    if (fragment is SearchResultFragment) {
      fragment.requestInitialData()
    }
  }

  override fun onPageScrollStateChanged(state: Int) {

  }

  fun search(keyword: String, keyType: Int) {
    // Each character is checked with Character.isDigit: "2048" gives 1, "20a8" gives 2, and an
    // empty keyword gives 1.
    searchType = if (isNumeric(keyword)) {
      1
    } else {
      2
    }
    presenter?.search(keyword, keyType)
  }

  fun showResults(tabList: List<CommonBean>, panelList: ArrayList<PanelBean>) {
    fragments.clear()
    tabs.clear()

    if (AppContext.isEmpty(tabList)) {
      if (AppContext.isEmpty(panelList).not()) {
        fragments.add(SearchResultFragment2.FACTORY.newInstance(panelList, searchType, this))
      }
    } else {
      tabList.forEach {
        if (AppContext.parseInt(it.type) < 0) {
          fragments.add(SearchResultFragment2.FACTORY.newInstance(panelList, searchType, this))
          tabs.add(it)
        } else {
          fragments.add(SearchResultFragment.newInstance(it, searchType))
          tabs.add(it)
        }
      }
    }

    if (AppContext.isEmpty(fragments)) {
      onEmptyEvent(6)
    } else {
      // A single page needs no tab strip, so only the pager is shown.
      if (fragments.size == 1) {
        view!!.findViewById<PagerSlidingTabStrip>(R.id.pagerTags).visibility = View.GONE
        view!!.findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
        view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.GONE
      } else {
        view!!.findViewById<PagerSlidingTabStrip>(R.id.pagerTags).visibility = View.VISIBLE
        view!!.findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
        view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.GONE
      }
      pagerAdapter = SearchPagerAdapter(childFragmentManager)
      view!!.findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
      // The limit covers every page, so the pager keeps all pages alive and does not recreate them
      // on swipes.
      view!!.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragments.size
      view!!.findViewById<PagerSlidingTabStrip>(R.id.pagerTags).setViewPager(view!!.findViewById<ViewPager>(R.id.viewPager))
      view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
      view!!.findViewById<PagerSlidingTabStrip>(R.id.pagerTags).setSelectItem(0)
      // The listener is added after page 0 is set, so onPageSelected handles later swipes and tab
      // taps.
      view!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
    }
  }


  /**
   * Counts down from the last character and returns false at the first non-digit, so an empty
   * string returns true.
   */
  private fun isNumeric(str: String): Boolean {
    var i = str.length
    while (--i >= 0) {
      if (Character.isDigit(str[i]).not()) {
        return false
      }
    }
    return true
  }

  override fun onDestroyView() {
    // RxBus and the presenter are released here, mirroring onViewCreated, before the view goes
    // away.
    RxBus.unregister(this)
    presenter?.clearValue()
    super.onDestroyView()
  }
}
