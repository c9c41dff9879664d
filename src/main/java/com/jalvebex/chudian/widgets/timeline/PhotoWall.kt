/*
 * Shows timeline image attachments as a grid of thumbnails and, on a tap, zooms the tapped
 * thumbnail into a full-screen photo pager. bindView keeps the full list, trims it to
 * maxShownCount, and adds or removes PhotoWallItem children to match. It then requests layout.
 * onMeasure picks the column count, row count and cell size, and onLayout binds each child's image
 * and places it. A tap reads the child's Int tag as an index and animates the hosting Activity's
 * DynamicPhotoViewPager from the thumbnail's bounds to the screen. Tapping a page runs the reverse
 * animation through prepareStartBounds. currentAnimator is shared, so each new animation cancels
 * the one still running.
 */
package com.jalvebex.chudian.widgets.timeline

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.support.v4.view.PagerAdapter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.TimeLine
import com.jalvebex.chudian.bean.TimeLineAttachment
import com.jalvebex.chudian.common.StoragePaths
import com.jalvebex.chudian.widgets.photoview.DynamicPhotoViewPager
import tv.miroro.zues.utils.IntentUtils
import tv.miroro.zues.utils.systemBar.StatusBarUtils
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.kpswitch.listener.KeyboardPannelListener
import tv.miroro.zues.widget.photoview.hugephoto.HugeImagePhotoView
import java.io.File

/**
 * Each child item sends its clicks to this view's onClick, which uses the child's tag as its
 * index.
 */
class PhotoWall @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Cap on the number of cells. bindView drops images beyond it, and the last shown cell
     * receives totalCount as its count.
     */
    private var maxShownCount = 9

    /**
     * Working column count. onMeasure may overwrite it for one image or for grid mode, so bindView
     * resets it from configuredColumnCount on every bind.
     */
    private var columnCount = 3

    /**
     * Column count read from XML, kept so that an onMeasure override does not carry over into the
     * next bind.
     */
    private var configuredColumnCount = 3

    /**
     * Starts as dp and is converted to pixels in init. bindView only replaces it when it is passed
     * a positive pixel value.
     */
    private var spacing = 8

    /**
     * Set in bindView by ceiling division. onMeasure overrides it for the single-image case and
     * for grid mode.
     */
    private var rowCount = 0

    /**
     * Cell size in pixels, computed in onMeasure and reused by measureChildren and onLayout.
     */
    private var itemWidth = 0

    private var itemHeight = 0

    /**
     * The shown subset of images. It stays null until the first bindView, which uses that null to
     * detect the first bind.
     */
    private var attachments: List<TimeLineAttachment>? = null

    /**
     * startScale is the ratio of the thumbnail to the expanded bounds. mFinalScale keeps that
     * ratio as the target for the collapse animation.
     */
    private var startScale = 0f
    private var mFinalScale = 0f

    private var mViewPager: DynamicPhotoViewPager? = null

    /**
     * The thumbnail's visible bounds in offset coordinates, widened to the aspect ratio of the
     * expanded bounds.
     */
    private var mStartBounds: Rect = Rect()

    /**
     * The expand or collapse animation in progress. It is cleared when that animation ends or is
     * cancelled.
     */
    private var currentAnimator: Animator? = null

    private val animationDuration = 300

    /**
     * Its visible rect marks how high a thumbnail may sit and still be collapsed back to.
     */
    private var parentView: View? = null

    /**
     * DISPLAY_TYPE_NORMAL or DISPLAY_TYPE_GRID. It only changes the cell math in onMeasure.
     */
    private var displayType = DISPLAY_TYPE_NORMAL

    /**
     * When true, the expanded pager covers the status bar area as well.
     */
    private var fullScreen = false

    /**
     * Size of the full list before trimming.
     */
    private var totalCount = 0

    /**
     * The full untrimmed list. The pager URLs and the pages read from it, so pager positions index
     * all images, not only the shown ones.
     */
    private var mRealImageList: MutableList<TimeLineAttachment>? = null

    private var timeLine: TimeLine? = null

    private var dataInfo = ""

    /**
     * Fraction of the available width allowed for a single image in normal mode. A value of 0
     * disables it.
     */
    private var aspectRatio = 0f

    /**
     * 子View集合
     */
    private val itemViews: ArrayList<PhotoWallItem> = ArrayList()

    /**
     * Attributes are read by styleable index. Each default is the current field value, so a
     * missing attribute keeps the value already set.
     */
    init {
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing.toFloat(),
                context.resources.displayMetrics).toInt()
        val ta = context.obtainStyledAttributes(attrs, R.styleable.mainPhotoWall)
        spacing = ta.getDimensionPixelSize(1, spacing)
        maxShownCount = ta.getInt(2, maxShownCount)
        columnCount = ta.getInt(3, columnCount)
        configuredColumnCount = columnCount
        aspectRatio = ta.getFloat(0, aspectRatio)
        displayType = ta.getInteger(4, DISPLAY_TYPE_NORMAL)
        ta.recycle()
    }

    /**
     * super.onMeasure runs first, and its result is then replaced by setMeasuredDimension. With no
     * attachments the height is 0 and the width is the full spec size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var totalWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        //宽度值提前减去左、右内边距,方便计算
        val parentWidth = totalWidth - paddingLeft - paddingRight
        var measuredHeight = 0
        attachments?.let {
            if (it.isNotEmpty()) {
                when (it.size) {
                    // One image gets one cell, capped at imageWidth along its longer side with its
                    // ratio kept. For example, parentWidth 1000 and aspectRatio 0.6 give
                    // imageWidth 600. A 1200x800 image then becomes 600x400, and an 800x1600 image
                    // becomes 300x600. An image of unknown size gets a 600x600 square.
                    1 -> {
                        columnCount = 1
                        rowCount = 1
                        var imageWidth = parentWidth
                        if (displayType != DISPLAY_TYPE_GRID && aspectRatio > 0) {
                            imageWidth = (parentWidth * aspectRatio).toInt()
                        }

                        val image = it[0]
                        if (image != null) {
                            if (image.width != 0 && image.height != 0) {
                                if (image.width >= image.height) {
                                    itemWidth = if (image.width > imageWidth) imageWidth else image.width
                                    itemHeight = (itemWidth.toDouble() * 1.0 * image.height / image.width).toInt()
                                } else {
                                    itemHeight = if (image.height > imageWidth) imageWidth else image.height
                                    itemWidth = (itemHeight.toDouble() * 1.0 * image.width / image.height).toInt()
                                }
                            } else {
                                itemWidth = imageWidth
                                itemHeight = imageWidth
                            }
                        }
                    }
                    // Four images in grid mode form a 2x2 grid, but each cell is a third of the
                    // width, as if there were three columns. For example, 1000 px with 24 px
                    // spacing gives cells of (1000-48)/3 = 317. In normal mode, three columns give
                    // two rows.
                    4 -> if (displayType == DISPLAY_TYPE_GRID) {
                        columnCount = 2
                        rowCount = 2
                        itemWidth = (parentWidth - spacing * 2) / 3
                        itemHeight = itemWidth
                    } else {
                        rowCount = (it.size / columnCount) + if (it.size % columnCount == 0) 0 else 1
                        itemWidth = (parentWidth - spacing * (columnCount - 1)) / columnCount
                        itemHeight = itemWidth
                    }
                    else -> {
                        // Grid mode forces 3 columns and recomputes the rows. Normal mode keeps
                        // the rowCount that bindView set.
                        if (displayType == DISPLAY_TYPE_GRID) {
                            columnCount = 3
                            rowCount = (it.size / columnCount) + if (it.size % columnCount == 0) 0 else 1
                        }
                        itemWidth = (parentWidth - spacing * (columnCount - 1)) / columnCount
                        itemHeight = itemWidth
                    }
                }

                // The view wraps its content exactly, with padding added back. For example, 3
                // cells of 317 plus 2 gaps of 24 gives 999 px before padding.
                totalWidth = itemWidth * columnCount + spacing * (columnCount - 1) + paddingLeft + paddingRight
                measuredHeight = itemHeight * rowCount + spacing * (rowCount - 1) + paddingTop + paddingBottom
            }
        }

        setMeasuredDimension(totalWidth, measuredHeight)
        // The children carry MATCH_PARENT params, so measureChildren passes each of them exactly
        // the cell size.
        measureChildren(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY))
    }

    /**
     * Images are bound here, so every layout pass binds each cell again.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        attachments?.let {
            if (it.isNotEmpty()) {
                val newWidth = itemWidth
                val newHeight = itemHeight

                var thumbWidth = 0
                var thumbHeight = 0

                // The decode size uses BASE_SIZE/3 for the shorter side of the cell and scales the
                // other side by the cell ratio. The test uses integer division. For example, a
                // 600x400 cell gives 1, so the height is BASE_SIZE/3 and the width is 1.5 times
                // that. A 300x600 cell gives 0, so the width is BASE_SIZE/3 and the height is
                // twice that.
                if (newWidth / newHeight >= 1) {
                    thumbHeight = FrescoSizes.BASE_SIZE / 3
                    val ratio: Double = newWidth.toDouble() / newHeight
                    thumbWidth = (thumbHeight * ratio).toInt()
                } else {
                    thumbWidth = FrescoSizes.BASE_SIZE / 3
                    val ratio: Double = newWidth.toDouble() / newHeight
                    thumbHeight = (thumbWidth / ratio).toInt()
                }

                for (i in 0 until it.size) {
                    // Child i matches attachment i, because bindView keeps the child count equal
                    // to the shown count.
                    val item = getChildAt(i) as PhotoWallItem
                    val thumbUrl = it[i]?.thumbImageUrl ?: ""
                    val orignUrl = it[i]?.imageUrl ?: ""
                    // When the list was trimmed, only the last shown cell receives totalCount.
                    // Every other cell receives -1.
                    val count = if (totalCount > maxShownCount) {
                        if (i == it.size - 1) totalCount else -1
                    } else {
                        -1
                    }
                    item.bindView(count, thumbUrl, orignUrl, R.drawable.main_default_color_bg, thumbWidth, thumbHeight)
                    // Cells are placed row-major. For example, with 3 columns, index 4 is at row
                    // 1, col 1, so left = paddingLeft + itemWidth + spacing.
                    val row = i / columnCount
                    val col = i % columnCount
                    val left = paddingLeft + col * (itemWidth + spacing)
                    val top = paddingTop + row * (itemHeight + spacing)
                    item.layout(left, top, left + itemWidth, top + itemHeight)
                }
            }
        }
    }

    /**
     * An empty list only hides the view and returns, leaving the previous children and state in
     * place.
     */
    fun bindView(parentView: View, list: MutableList<TimeLineAttachment>, space: Int, timeLine: TimeLine, dataInfo: String?) {
        if (list.isEmpty()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }
        this.parentView = parentView
        if (space > 0) {
            spacing = space
        }
        totalCount = list.size
        mRealImageList = list
        this.timeLine = timeLine
        this.dataInfo = dataInfo ?: ""

        val count = list.size
        val showCount : Int
        val showList: MutableList<TimeLineAttachment>?
        if (maxShownCount > 0 && count > maxShownCount) {
            showCount = maxShownCount
            showList = list.subList(0, maxShownCount)
        } else {
            showCount = list.size
            showList = null
        }
        // The column count is restored before the rows are computed, because onMeasure may have
        // changed it on an earlier bind.
        columnCount = configuredColumnCount
        // Ceiling division. For example, 7 images in 3 columns give 2 + 1 = 3 rows.
        rowCount = (showCount / columnCount) + if (showCount % columnCount == 0) 0 else 1

        // The first bind adds every cell. Later binds remove extra cells from the end or append
        // the missing ones, reusing cached items.
        if (attachments == null) {
            for (i in 0 until showCount) {
                addView(getOrCreateItem(i), LinearLayout.LayoutParams(-1, -1))
            }
        } else {
            val oldCount = childCount
            if (oldCount > showCount) {
                removeViews(showCount, oldCount - showCount)
            } else if (oldCount < showCount) {
                for (i in oldCount until showCount) {
                    addView(getOrCreateItem(i), LinearLayout.LayoutParams(-1, -1))
                }
            }
        }

        // Set after the children are adjusted, because the null check above must see the previous
        // value.
        attachments = if (showList == null || showList.isEmpty()) list else showList
        requestLayout()
    }

    /**
     * 按索引位置获取或创建子View
     *
     * @param index 索引位置
     * @return 子View对象
     */
    private fun getOrCreateItem(index: Int): PhotoWallItem {
        // itemViews is only ever appended to, so a cell removed in bindView is reused when that
        // index is needed again. Its tag is reset to the index that onClick reads.
        var item: PhotoWallItem
        if (index < itemViews.size) {
            item = itemViews.get(index)
        } else {
            item = PhotoWallItem(context)
            item.setOnClickListener(this)
            itemViews.add(item)
        }
        item.tag = index
        return item
    }

    /**
     * Matched against the value that init reads into displayType.
     */
    companion object {
        val DISPLAY_TYPE_NORMAL = 0
        val DISPLAY_TYPE_GRID = 1
    }

    override fun onClick(v: View?) {
        val tag = v?.tag
        if (tag is Int) {
            // For these children, getChildAt(tag) is the clicked view itself.
            val view = getChildAt(tag)
            zoomImageFromThumb(view, tag)
        }
    }

    fun zoomImageFromThumb(thumbView: View, position: Int) {
        // Cancelling first runs the old animation's cancel listener, which clears currentAnimator
        // or hides the pager, before this expansion sets things up again.
        currentAnimator?.cancel()
        // The context must be an Activity containing a DynamicPhotoViewPager with id
        // expanded_image, otherwise the cast throws.
        mViewPager = (context as Activity).findViewById(R.id.expanded_image) as DynamicPhotoViewPager
        mViewPager?.let {
            // The pager is initialised only once, but it gets a new adapter on every expansion.
            if (!it.isInited()) {
                it.initView(context)
            }
        }
        mViewPager?.setAdapter(SamplePagerAdapter(context))
        // Back clicks the current primary page, which runs that page's collapse listener.
        mViewPager?.setBackClickListner(object : DynamicPhotoViewPager.OnBackClickListener {
            override fun onBackClicked() {
                val primaryView = (mViewPager?.getAdapter() as SamplePagerAdapter).primaryView
                primaryView?.performViewClick()
            }
        })
        val realImageList = this.mRealImageList
        // The pager lists the URLs of the full list, with a missing URL replaced by "". This is
        // why position can index images beyond the shown cells.
        if (realImageList != null) {
            val images = ArrayList<String>()
            for (i in 0 until realImageList.size) {
                images.add(realImageList[i].imageUrl ?: "")
            }
            mViewPager?.setPicList(images)
        }
        if (timeLine != null) {
        }
        mViewPager?.setCurrentItem(position)

        var screenSize = IntentUtils.getScreenSize(context)
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(context)
        val navigationHeight = StatusBarUtils.getNavigationBarHeight(context)
        var curProvider: KeyboardPannelListener? = null
        try {
            // When the Activity implements KeyboardPannelListener and asks for it, the pager's
            // bottom margin is set to the navigation bar height. The cast requires the pager to
            // sit in a RelativeLayout, or it throws ClassCastException.
            if (context is KeyboardPannelListener) {
                curProvider = context as KeyboardPannelListener
            }
        } catch (e: Exception) {
            curProvider = null
        }
        if (curProvider != null) {
            if (curProvider!!.needAdjustNavigationBar()) {
                if (navigationHeight > 0) {
                    if (StatusBarUtils.hasNavigationBar(context as Activity)) {
                        val lp = mViewPager?.layoutParams
                        val rl = lp as RelativeLayout.LayoutParams
                        rl.bottomMargin = navigationHeight
                    }
                }
            }
        }
        val finalBounds: Rect
        val globalOffset: Point
        // The expanded area is the whole screen, or the screen below the status bar. globalOffset
        // shifts the global coordinates so that both rects share one origin.
        if (fullScreen) {
            finalBounds = Rect(0, 0, screenSize.x, screenSize.y)
            globalOffset = Point(0, 0)
        } else {
            finalBounds = Rect(0, statusBarHeight, screenSize.x, screenSize.y)
            globalOffset = Point(0, statusBarHeight)
        }
        val window = (context as Activity).window
        var flag = window.attributes.flags
        val view = window.decorView
        var hasFullscreenFlag1 = true
        // Each of these two flags is true when its system flag is absent. The infix "and" binds
        // tighter than "!=". hasFullscreenFlag1 is false only when neither LAYOUT_FULLSCREEN nor
        // TRANSLUCENT_STATUS is set.
        var hasFullscreenFlag = view.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        var hasFullscreenFlag2 = flag and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS != WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (hasFullscreenFlag && hasFullscreenFlag2) {
            hasFullscreenFlag1 = false
        }

        mStartBounds = Rect()
        // The start bounds are the thumbnail's global visible rect, shifted into the same
        // coordinates as finalBounds.
        thumbView.getGlobalVisibleRect(mStartBounds)
        mStartBounds.offset(-globalOffset.x, -globalOffset.y)
        finalBounds.offset(-globalOffset.x, -globalOffset.y)

        // The start rect is widened to the final aspect ratio, so that uniform scaling lines it
        // up. For example, a 1080x1800 final area and a 300x300 thumb take the else branch. There
        // startScale = 300/1080 ≈ 0.278, startHeight = 500 and deltaHeight = 100, giving a 300x500
        // start rect.
        if (finalBounds.width().toFloat() / finalBounds.height() > mStartBounds.width().toFloat() / mStartBounds.height()) {
            startScale = mStartBounds.height().toFloat() / finalBounds.height()
            val startWidth: Float = startScale * finalBounds.width()// 拉伸到和大图对齐后
            val deltaWidth = ((startWidth - mStartBounds.width()) / 2)
            mStartBounds.left -= deltaWidth.toInt()
            mStartBounds.right += deltaWidth.toInt()
        } else {
            startScale = mStartBounds.width().toFloat() / finalBounds.width()
            val startHeight = startScale * finalBounds.height()
            val deltaHeight = ((startHeight - mStartBounds.height()) / 2).toInt()
            mStartBounds.top -= deltaHeight
            mStartBounds.bottom += deltaHeight
        }
        mFinalScale = startScale

        mViewPager?.visibility = View.VISIBLE
        val set1 = AnimatorSet()
        set1.duration = 1
        // For 1 ms, the pivot is moved to the top-left so that scaling grows from the same corner
        // that x and y animate. Alpha is reset to 1 because the collapse fallback fades to 0.1.
        set1.play(ObjectAnimator.ofFloat(mViewPager!!, "pivotX", 0f))
                .with(ObjectAnimator.ofFloat(mViewPager!!, "pivotY", 0f))
                .with(ObjectAnimator.ofFloat(mViewPager!!, "alpha", 1f))
        set1.start()

        val set = AnimatorSet()

        val xAnimation = ObjectAnimator.ofFloat(mViewPager!!, "x", mStartBounds.left.toFloat(), finalBounds.left.toFloat())
        val yAnimation: ObjectAnimator
        // When the content draws under the status bar and fullScreen is off, the pager ends
        // statusBarHeight lower, so it lands below the bar.
        if (hasFullscreenFlag1) {
            if (fullScreen) {
                yAnimation = ObjectAnimator.ofFloat(mViewPager!!, "y", mStartBounds.top.toFloat(), finalBounds.top.toFloat())
            } else {
                yAnimation = ObjectAnimator.ofFloat(mViewPager!!, "y", mStartBounds.top.toFloat(), finalBounds.top + statusBarHeight.toFloat())
            }
        } else {
            yAnimation = ObjectAnimator.ofFloat(mViewPager!!, "y", mStartBounds.top.toFloat(), finalBounds.top.toFloat())
        }
        val scaleXAnimation = ObjectAnimator.ofFloat(mViewPager!!, "scaleX", startScale, 1f)
        val scaleYAnimation = ObjectAnimator.ofFloat(mViewPager!!, "scaleY", startScale, 1f)

        set.play(xAnimation)
                .with(yAnimation)
                .with(scaleXAnimation)
                .with(scaleYAnimation)
        set.duration = animationDuration.toLong()
        set.interpolator = DecelerateInterpolator()
        // Only the end listener requests a layout of the pager. A cancel just clears the shared
        // animator.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                currentAnimator = null
                mViewPager?.requestLayout()
            }

            override fun onAnimationCancel(animation: Animator) {
                currentAnimator = null
            }
        })
        set.start()
        currentAnimator = set
    }

    /**
     * Recomputes the collapse target for a page. It always uses bounds below the status bar,
     * without checking fullScreen. A page past the shown cells has no child, and the exception
     * this causes is caught as false.
     */
    private fun prepareStartBounds(position: Int): Boolean {
        val thumbView = getChildAt(position)
        mStartBounds = Rect()
        var screenSize = IntentUtils.getScreenSize(context)
        val statusHeight = StatusBarUtils.getStatusBarHeight(context)
        val finalBounds = Rect(0, statusHeight, screenSize.x, screenSize.y)
        val globalOffset = Point(0, statusHeight)
        try {
            thumbView.getGlobalVisibleRect(mStartBounds)
        } catch (e: Exception) {
            return false
        }

        val parentBounds = Rect()
        try {
            parentView?.getGlobalVisibleRect(parentBounds)
        } catch (e: Exception) {
            return false
        }
        // A thumbnail whose top is above parentView's visible top is treated as off screen, so the
        // caller fades out instead.
        if (mStartBounds.top < parentBounds.top) {
            return false
        }

        mStartBounds.offset(-globalOffset.x, -globalOffset.y)
        finalBounds.offset(-globalOffset.x, -globalOffset.y)

        // The same widening to the final aspect ratio as in zoomImageFromThumb.
        if (finalBounds.width().toFloat() / finalBounds.height() > mStartBounds.width().toFloat() / mStartBounds.height()) {
            startScale = mStartBounds.height().toFloat() / finalBounds.height()
            val startWidth: Float = startScale * finalBounds.width()// 拉伸到和大图对齐后
            val deltaWidth = ((startWidth - mStartBounds.width()) / 2)
            mStartBounds.left -= deltaWidth.toInt()
            mStartBounds.right += deltaWidth.toInt()
        } else {
            startScale = mStartBounds.width().toFloat() / finalBounds.width()
            val startHeight = startScale * finalBounds.height()
            val deltaHeight = ((startHeight - mStartBounds.height()) / 2).toInt()
            mStartBounds.top -= deltaHeight
            mStartBounds.bottom += deltaHeight
        }
        mFinalScale = startScale
        return true
    }

    /**
     * Takes effect at the next measure. It does not request a layout itself.
     */
    fun setDisplayType(type: Int) {
        displayType = type
    }

    /**
     * 设置最大显示的图片数量
     *
     * @param count 图片数量
     */
    fun setMaxShownCount(count: Int) =
            if (count > 0) {maxShownCount = count} else Unit

    /**
     * Read at the next zoomImageFromThumb call.
     */
    fun setShownFullScreen(isFullScreen: Boolean) {
        fullScreen = isFullScreen
    }

    /**
     * An inner class, so its pages can read mRealImageList and animate mViewPager.
     */
    inner class SamplePagerAdapter(private val context: Context?) : PagerAdapter() {

        /**
         * Updated by setPrimaryItem and used by the pager's back click to collapse the visible
         * page.
         */
        var primaryView: HugeImagePhotoView? = null

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return createPage(container, position);
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            primaryView = `object` as HugeImagePhotoView?
        }

        override fun getCount(): Int = mRealImageList?.size ?: 0

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * A position outside the list yields an empty page with no click handler. Otherwise the
         * page loads the large and thumbnail URLs, using StoragePaths.imagePath as its directory.
         */
        fun createPage(container: ViewGroup, position: Int): View {
            val temp = HugeImagePhotoView(context)
            val list = mRealImageList
            if (list == null || position + 1 > list.size) {
                return temp;
            }
            val item = list[position]
            temp.bindView(context, File(StoragePaths.imagePath), item?.largeImageUrl, item?.thumbImageUrl)
            temp.setViewClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The collapse animates only end values, so it starts from wherever the pager
                    // currently is.
                    currentAnimator?.cancel()
                    // Animate back to start
                    val prepared = prepareStartBounds(position)
                    val set = AnimatorSet()
                    if (prepared) {
                        set.play(ObjectAnimator.ofFloat(mViewPager!!, "x", mStartBounds.left.toFloat()))
                                .with(ObjectAnimator.ofFloat(mViewPager!!, "y", mStartBounds.top.toFloat()))
                                .with((ObjectAnimator.ofFloat(mViewPager!!, "scaleX", mFinalScale)))
                                .with(ObjectAnimator.ofFloat(mViewPager!!, "scaleY", mFinalScale))
                    } else {
                        // When prepareStartBounds fails, the pager fades to 0.1 instead. The next
                        // expansion restores alpha to 1.
                        set.play(ObjectAnimator.ofFloat(mViewPager!!, "alpha", 0.1f))
                    }
                    set.duration = animationDuration.toLong()
                    set.interpolator = DecelerateInterpolator()
                    set.addListener(object : AnimatorListenerAdapter() {
                        // The pager is hidden whether the collapse ends normally or is cancelled.
                        override fun onAnimationEnd(animation: Animator) {
                            mViewPager?.clearAnimation()
                            mViewPager?.visibility = View.GONE
                            currentAnimator = null
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            mViewPager?.clearAnimation()
                            mViewPager?.visibility = View.GONE
                            currentAnimator = null
                        }
                    })
                    set.start()
                    currentAnimator = set
                }
            })
            container.addView(temp, 0)
            return temp
        }

        /**
         * Pages were added by createPage, so removing the object as a View removes the page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }
    }

    /**
     * One grid cell: a layout inflated around a thumbnail view with center-crop scaling.
     */
    class PhotoWallItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

        /**
         * 缩略图
         */
        private val thumbView: FrescoThumbnailView

        init {
            LayoutInflater.from(context).inflate(R.layout.main_item_photo_gallery, this, true)
            thumbView = findViewById(R.id.ivImage) as FrescoThumbnailView
            thumbView.hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        }

        /**
         * Only url, defaultImage and the decode size are passed to the thumbnail view.
         */
        fun bindView(size: Int, url: String, mOrignUrl: String, defaultImage: Int, imageWidth: Int, imageHeight: Int) {
            thumbView.loadViewIfNecessary(url, defaultImage, imageWidth, imageHeight)
        }
    }

}
