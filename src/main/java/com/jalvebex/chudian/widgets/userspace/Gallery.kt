/*
 * Shows a user's videos and images as swipeable pages in a ViewPager. `bindData` merges the videos
 * and then the images into one list, installs an adapter that builds a VideoBar or ImageBar for
 * each position, and adds one indicator dot per item when there are at least two. The adapter
 * records each created page in `barViews` by position, so page selection can stop the old video
 * and resume the new one, and `stopPlayVideo`/`changeMode` can reach every live page. Until
 * `bindData` has run and pages exist, `stopPlayVideo`, `resumePlayVideo` and `changeMode` find no
 * pages to act on. Clicks on the back and edit buttons go to the listener given to `bindData`.
 */
package com.jalvebex.chudian.widgets.userspace

import android.content.Context
import android.support.v4.util.SparseArrayCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.GalleryImageItem
import com.jalvebex.chudian.bean.GalleryVideoItem

import kotlinx.android.synthetic.main.main_widget_gallery.view.*

/**
 * @description 我的空间图片/视频Gallery
 */
class Gallery @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener, View.OnClickListener {

    // Mode values copied into each item before its page binds; ImageBar shows its thumbnail for
    // MODE_COLLAPSE and its photo view for any other value.
    companion object {
        const val MODE_EXPAND = 1   //展开模式
        const val MODE_COLLAPSE = 2 //收起模式
    }


    private var viewPager: ViewPager? = null
    private var indicatorLayout: LinearLayout? = null
    // Holds the videos first, then the images, so page position N is items[N].
    private val items: MutableList<Any> = mutableListOf()
    // Keyed by page position; filled in instantiateItem and emptied in destroyItem, so it holds
    // only the pages the pager currently keeps (with offscreenPageLimit 1, the current page and up
    // to one neighbour on each side).
    private val barViews: SparseArrayCompat<View> = SparseArrayCompat()//当前gallery已创建的所有页面View
    private var pagerAdapter: GalleryPagerAdapter? = null
    // Page whose video is playing; onPageSelected stops the VideoBar at the old value before
    // moving it.
    private var selectedPosition: Int = 0
    private var currentView: View? = null
    private var videos: List<GalleryVideoItem>? = null
    private var images: List<GalleryImageItem>? = null
    private var mode: Int = MODE_COLLAPSE
    private var clickListener: OnClickListener? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.main_widget_gallery, this, true)
        viewPager = root.findViewById(R.id.viewPager)
        indicatorLayout = root.findViewById(R.id.llIndicator)
        // Both buttons report to onClick, which forwards the clicked view to clickListener.
        ivBack?.setOnClickListener(this)
        ivEditUserInfo?.setOnClickListener(this)
    }

    //绑定数据
    fun bindData(videos: List<GalleryVideoItem>? = null, images: List<GalleryImageItem>? = null, mode: Int = MODE_COLLAPSE, listener: OnClickListener? = null, topMargin: Int = 0, showEditBtn: Boolean = false) {
        this.videos = videos
        this.images = images
        this.clickListener = listener
        this.mode = mode
        // Cleared so a repeated call shows only the new data instead of appending to the old.
        this.items.clear()
        videos?.apply {
            if (!this.isEmpty()) {
                this@Gallery.items.addAll(videos)
            }
        }
        images?.apply {
            if (!this.isEmpty()) {
                this@Gallery.items.addAll(images)
            }
        }
        // Keeps one page on each side alive, which bounds how many VideoBar players exist at once.
        viewPager?.offscreenPageLimit = 1
        // A fresh adapter makes the pager rebuild its pages from the new items list.
        pagerAdapter = GalleryPagerAdapter()
        viewPager?.apply {
            adapter = pagerAdapter
            addOnPageChangeListener(this@Gallery)
        }
        // With zero or one item, no dots are built; the images set here are replaced when the
        // posted onPageSelected(0) runs.
        if (items.size > 1) {
            indicatorLayout?.removeAllViews()
            items.size.apply {
                for (i in 0 until this) {
                    val image = ImageView(context)
                    image.setPadding(5, 0, 5, 0)
                    if (i == 0) {
                        image.setImageResource(R.drawable.play_icon_banner_indicator_normal)
                    } else {
                        image.setImageResource(R.drawable.play_icon_banner_indicator_selected)
                    }
                    indicatorLayout?.addView(image)
                }
            }
        }
        ivBack?.visibility = View.VISIBLE
        (ivBack?.layoutParams as? RelativeLayout.LayoutParams).let { layoutParams ->
            layoutParams?.topMargin = topMargin
            // topMargin is applied only when the button's params are RelativeLayout params;
            // reassigning them makes the new margin take effect on the next layout.
            ivBack?.layoutParams = layoutParams
        }

        if (showEditBtn) {
            (ivEditUserInfo?.layoutParams as? RelativeLayout.LayoutParams).let { layoutParams ->
                layoutParams?.topMargin = topMargin
                ivEditUserInfo?.layoutParams = layoutParams
            }
            ivEditUserInfo?.visibility = View.VISIBLE
        } else {
            ivEditUserInfo?.visibility = View.GONE
        }
        // Deferred to the message queue so it runs after the pager has had a chance to create page
        // 0; it then resumes page 0 if it is a video and marks dot 0 as selected.
        post { this.onPageSelected(0) }
    }

    override fun onClick(v: View?) {
        clickListener?.onClick(v)
    }

    //停止播放视频资源
    fun stopPlayVideo() {
        // Iterates by index because the keys are page positions and need not be contiguous.
        for (i in 0 until barViews.size()) {
            val barView = barViews.valueAt(i)
            (barView as? VideoBar)?.stop()
        }
    }

    //恢复视频播放
    fun resumePlayVideo() {
        // Null when that page is not currently created, in which case the safe cast skips the
        // call.
        val barView = barViews[selectedPosition]
        (barView as? VideoBar)?.resume()
    }

    //切换展示模式
    fun changeMode(mode: Int, targetWidth: Int, targetHeight: Int, scaleType: Int, showEditBtn: Boolean = false) {
        // Stored so pages created later receive this mode through item.mode in instantiateItem.
        this.mode = mode
        for (i in 0 until barViews.size()) {
            val barView = barViews.valueAt(i)
            (barView as? VideoBar)?.changeMode(mode, targetWidth, targetHeight, scaleType)
            (barView as? ImageBar)?.changeMode(mode)
        }
        ivEditUserInfo?.visibility = if(showEditBtn) View.VISIBLE else View.GONE
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // The old page is stopped before selectedPosition changes; on the first call old and new can
    // both be 0, so the same video is stopped and then resumed.
    override fun onPageSelected(position: Int) {
        (barViews[selectedPosition] as? VideoBar)?.stop()
        selectedPosition = position
        (barViews[selectedPosition] as? VideoBar)?.resume()
        indicatorLayout?.visibility = View.VISIBLE
        // Dot i shows the selected image only when i equals the new position, e.g. position 2 of 4
        // selects only the third dot.
        indicatorLayout?.childCount?.let { count ->
            for (i in 0 until count) {
                val image = indicatorLayout?.getChildAt(i) as? ImageView
                if (selectedPosition == i) {
                    image?.setImageResource(R.drawable.play_icon_banner_indicator_selected)
                } else {
                    image?.setImageResource(R.drawable.play_icon_banner_indicator_normal)
                }
            }
        }
    }

    private inner class GalleryPagerAdapter : PagerAdapter() {
        override fun getCount() = this@Gallery.items.size

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var barView: View?
            val item = this@Gallery.items[position]
            if (item is GalleryVideoItem) {
                val videoBar = VideoBar(this@Gallery.context)
                // Writes the gallery's current mode into the shared data item, so the bar binds
                // already in the right display.
                item.mode = this@Gallery.mode
                videoBar.bindData(item, this@Gallery.clickListener)
                barView = videoBar
            } else if (item is GalleryImageItem) {
                val imageBar = ImageBar(this@Gallery.context)
                item.mode = this@Gallery.mode
                imageBar.bindData(item, this@Gallery.clickListener)
                barView = imageBar
            } else {
                // Empty placeholder page for any other item type; bindData adds only video and
                // image items.
                barView = View(this@Gallery.context)
            }
            // Registered by position so that selection, stop and mode changes can find this page.
            this@Gallery.barViews.put(position, barView)
            container.addView(barView)
            return barView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Looks the page up by position; it is the same view that instantiateItem stored for
            // that position.
            val videoBar = this@Gallery.barViews[position]
            if (null != videoBar) {
                container.removeView(videoBar)
                this@Gallery.barViews.remove(position)
                if (videoBar is VideoBar) {
                    // Players are released once their page leaves the pager's kept range.
                    videoBar.release()
                }
            }
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            // Tracks the view the pager currently treats as the primary page.
            this@Gallery.currentView = obj as? View
        }
    }
}
