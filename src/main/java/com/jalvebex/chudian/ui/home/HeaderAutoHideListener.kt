/*
 * Hides and shows a filter header by sliding it out or in as a RecyclerView scrolls. onScrolled
 * keeps a running total of vertical scroll. It starts the slide-in once the total passes 10 px
 * back toward the start, and the slide-out once it passes the filter height minus the status bar
 * height going forward. The animation listeners clear canShow or canHide while an animation plays
 * and reset the total when it starts. They also switch topLineSpace to the opposite visibility of
 * the filter and, on API 23+ inside MainActivity, set the status bar flags.
 */
package com.jalvebex.chudian.ui.home

import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.jalvebex.chudian.R
import com.jalvebex.chudian.ui.MainActivity
import tv.miroro.zues.utils.systemBar.StatusBarUtils
import kotlin.math.abs

class HeaderAutoHideListener(mContext: Context, mLLFilter: View, mTopLineSpace: View?, mPageIndex: Int) : RecyclerView.OnScrollListener() {
    private val context: Context = mContext
    private val filterView: View = mLLFilter
    private val topLineSpace: View? = mTopLineSpace
    private val pageIndex: Int = mPageIndex
    private lateinit var slideInAnimation: Animation
    private lateinit var slideOutAnimation: Animation
    /**
     * Sum of dy since the last reset. Each animation start sets it back to 0, as does any scroll
     * that has nothing to do.
     */
    private var scrollOffset = 0
    /**
     * False only while the slide-in is playing.
     */
    private var canShow = true
    /**
     * False only while the slide-out is playing.
     */
    private var canHide = true
    /**
     * When false, onScrolled ignores all scrolling.
     */
    private var autoHideEnabled = true
    
    init {
        initAnimations()
    }

    /**
     * Lets a caller seed the running total, for example when the list position changes without
     * scrolling.
     */
    fun setScrollOffset(offset: Int) {
        scrollOffset = offset
    }
    
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (autoHideEnabled) {
            scrollOffset += dy
            // dy is negative when moving back toward the start, so -10 means more than 10 px back
            // since the last reset.
            if (scrollOffset < -10) {
                //向下滑动
                if (canShow && filterView.visibility == View.GONE) {
                    filterView.startAnimation(slideInAnimation)
                } else if (!canHide) {
                    canHide = true
                    filterView.startAnimation(slideInAnimation)
                } else {
                    // Nothing to animate, so the total is cleared rather than left to grow.
                    scrollOffset = 0
                }
            } else if (scrollOffset > 0 && abs(scrollOffset) > filterView.height - StatusBarUtils.getStatusBarHeight(context)) {
                //向上滑动
                if (canHide && filterView.visibility == View.VISIBLE) {
                    filterView.startAnimation(slideOutAnimation)
                } else if (!canShow) {
                    canShow = true
                    filterView.startAnimation(slideOutAnimation)
                } else {
                    scrollOffset = 0
                }
            }
        }
    }
    
    private fun initAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.zues_filter_slide_in_top_anim)
        slideInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            
            }
            
            override fun onAnimationEnd(animation: Animation) {
                canShow = true
            }
            
            override fun onAnimationStart(animation: Animation) {
                canShow = false
                scrollOffset = 0
                // The view is made visible at the start so the slide-in can be seen. The slide-out
                // sets it to GONE only in onAnimationEnd, after the motion finishes.
                filterView.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context is MainActivity) {
                    context.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
                topLineSpace?.visibility = View.GONE
            }
        })
        slideOutAnimation = AnimationUtils.loadAnimation(
                context,
                R.anim.zues_filter_slide_out_top_anim
        )
        slideOutAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            
            }
            
            override fun onAnimationEnd(animation: Animation) {
                canHide = true
                filterView.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context is MainActivity) {
                    context.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
                topLineSpace?.visibility = View.VISIBLE
            }
            
            override fun onAnimationStart(animation: Animation) {
                canHide = false
                scrollOffset = 0
            }
        })
    }
    
    
    /**
     * Shows the header on demand, without scrolling, using the same two branches as the
     * scroll-back path.
     */
    fun updateFilterVisibility() {
        if (canShow && filterView.visibility == View.GONE) {
            filterView.startAnimation(slideInAnimation)
        } else if (!canHide) {
            canHide = true
            filterView.startAnimation(slideInAnimation)
        }
    }
    
}
