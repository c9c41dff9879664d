/*
 * The caller's list is held by reference. BannerAdapter reads it for both count and page data, and
 * updateIndicator sizes the dots from it. After an in-place change, notifyDataSetChanged rebuilds
 * the pages and resyncs the dots. Automatic turning is a runnable reposting itself on a
 * main-thread Handler until turningInterval is zeroed or the view is detached.
 */
package com.jalvebex.miroro.widget.convenientbanner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder
import com.jalvebex.miroro.widget.convenientbanner.holder.HolderCreator

/**
 * A paged banner: pages made by a HolderCreator from a list the caller keeps and changes in place
 * (then calls notifyDataSetChanged), a row of indicator dots, and optional automatic turning.
 */
class ConvenientBanner<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    private val viewPager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private var creator: HolderCreator<T>? = null
    /**
     * Kept as passed, not copied, which is what lets in-place changes plus notifyDataSetChanged
     * show up.
     */
    private var data: List<T> = emptyList()
    /**
     * Index 0 is the unselected dot and index 1 the selected one, so the array needs at least two
     * entries.
     */
    private var indicatorRes: IntArray? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * 0 means not turning; turnTask stops reposting once it sees 0.
     */
    private var turningInterval = 0L
    private val turnTask = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.count ?: 0
            // Wraps to the first page: with 3 pages, page 2 moves to 0. With one page or none it
            // does not move but keeps rescheduling.
            if (count > 1) viewPager.currentItem = (viewPager.currentItem + 1) % count
            if (turningInterval > 0) handler.postDelayed(this, turningInterval)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Redraws the dots on every page change, by hand or by turning.
            override fun onPageSelected(position: Int) = updateIndicator()
        })
    }

    fun setPages(creator: HolderCreator<T>, data: List<T>): ConvenientBanner<T> {
        this.creator = creator
        this.data = data
        // A fresh adapter per setPages, so a new creator or list replaces every page.
        viewPager.adapter = BannerAdapter()
        updateIndicator()
        return this
    }

    fun setPageIndicator(res: IntArray): ConvenientBanner<T> {
        indicatorRes = res
        updateIndicator()
        return this
    }

    fun setPageIndicatorPosition(gravity: Int, left: Int, top: Int, right: Int, bottom: Int): ConvenientBanner<T> {
        // The cast holds because init added the indicator to this FrameLayout with FrameLayout
        // LayoutParams.
        val lp = indicator.layoutParams as LayoutParams
        lp.gravity = gravity
        lp.setMargins(left, top, right, bottom)
        indicator.layoutParams = lp
        return this
    }

    fun notifyDataSetChanged() {
        viewPager.adapter?.notifyDataSetChanged()
        updateIndicator()
    }

    fun startTurning(interval: Long): ConvenientBanner<T> {
        // Clearing first stops a second call from running two turning chains at once.
        stopTurning()
        turningInterval = interval
        // The first turn comes one full interval after the call.
        handler.postDelayed(turnTask, interval)
        return this
    }

    fun stopTurning() {
        turningInterval = 0
        handler.removeCallbacks(turnTask)
    }

    override fun onDetachedFromWindow() {
        // Removes the pending turn but keeps turningInterval, so reattaching does not resume
        // turning until startTurning is called again.
        handler.removeCallbacks(turnTask)
        super.onDetachedFromWindow()
    }

    private fun updateIndicator() {
        // Nothing is drawn until setPageIndicator supplies the dot images.
        val res = indicatorRes ?: return
        val count = data.size
        // Existing dots are reused; only the difference in count is added or removed.
        while (indicator.childCount > count) indicator.removeViewAt(indicator.childCount - 1)
        while (indicator.childCount < count) {
            val dot = ImageView(context)
            dot.setPadding(4, 0, 4, 0)
            indicator.addView(dot)
        }
        // Hidden with zero or one page, where a dot has nothing to show.
        indicator.visibility = if (count > 1) View.VISIBLE else View.GONE
        // Example: with 3 pages on page 1 the dots get res[0], res[1], res[0].
        for (i in 0 until count) {
            (indicator.getChildAt(i) as ImageView).setImageResource(if (i == viewPager.currentItem) res[1] else res[0])
        }
    }

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount() = data.size

        override fun isViewFromObject(view: View, obj: Any) = view === (obj as Holder<*>).itemView

        /**
         * POSITION_NONE makes every notifyDataSetChanged recreate all pages, so in-place edits to
         * data appear.
         */
        override fun getItemPosition(obj: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // setPages sets creator before it creates the adapter, so it is set whenever pages are
            // built.
            val c = creator!!
            val view = LayoutInflater.from(container.context).inflate(c.getLayoutId(), container, false)
            val holder = c.createHolder(view)
            holder.updateUI(data[position])
            container.addView(view)
            // The holder is the page key; isViewFromObject and destroyItem find the view through
            // its itemView.
            return holder
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView((obj as Holder<*>).itemView)
        }
    }
}
