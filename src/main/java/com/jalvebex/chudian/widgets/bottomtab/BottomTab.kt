/*
 * Tabs and pager are linked both ways. A tab click selects the tab and moves the pager, and a
 * swipe reaches setCurrentItem through onPageSelected. setCurrentItem ignores the index already
 * selected, which keeps this loop to one listener call per change.
 */
package com.jalvebex.chudian.widgets.bottomtab

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import tv.miroro.zues.widget.viewpager.KasViewPager

/**
 * The main screen's bottom tab bar: one MainTabView per pager page, kept in step with the pager
 * in both directions, each able to show a red dot.
 */
class BottomTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), ViewPager.OnPageChangeListener {

    interface OnTabSelectionListener {
        fun onTabSelectionChanged(preIndex: Int, tabIndex: Int, clicked: Boolean)
    }

    private val tabs = ArrayList<MainTabView>()
    private var viewPager: KasViewPager? = null
    private var listener: OnTabSelectionListener? = null
    /**
     * -1 means nothing is selected yet, so the first selection reports preIndex -1.
     */
    private var currentIndex = -1
    /**
     * True only while a tab click is handled, so the listener's clicked flag tells a tap from a
     * swipe.
     */
    private var clicking = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    fun setViewPager(pager: KasViewPager, tabViews: List<MainTabView>) {
        // Detaching from the old pager keeps a replaced pager from still driving this bar.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = pager
        removeAllViews()
        tabs.clear()
        tabs.addAll(tabViews)
        tabViews.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                clicking = true
                // Selected here first, so when the pager's onPageSelected calls setCurrentItem
                // with the same index it returns early and the listener hears the click once.
                setCurrentItem(index)
                pager.setCurrentItem(index, false)
                clicking = false
            }
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        pager.addOnPageChangeListener(this)
    }

    fun setTabSelectionListener(listener: OnTabSelectionListener?) {
        this.listener = listener
    }

    fun setCurrentItem(index: Int) {
        // Out-of-range indexes and the already selected tab are ignored without telling the
        // listener.
        if (index < 0 || index >= tabs.size || index == currentIndex) return
        val pre = currentIndex
        currentIndex = index
        tabs.forEachIndexed { i, tab -> tab.isSelected = i == index }
        listener?.onTabSelectionChanged(pre, index, clicking)
    }

    fun showDot(index: Int, show: Boolean) {
        // getOrNull makes a bad index a no-op.
        tabs.getOrNull(index)?.showDot(show)
    }

    override fun onPageSelected(position: Int) {
        setCurrentItem(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
