/*
 * A full-screen picture pager with a back button and a "current/total" page counter, built lazily:
 * nothing is inflated until initView is called with a non-null context. Until then, and again
 * after the view is detached, the pager is null, so setAdapter, getAdapter and the pager step of
 * setCurrentItem do nothing. The view registers itself as the pager's page-change listener, so the
 * counter follows swipes as well as setCurrentItem calls. picList supplies only the counter's
 * total, while the pages come from whatever adapter the caller sets. Back taps and onBackPressed
 * go to the OnBackClickListener only while the view is shown.
 */
package com.jalvebex.chudian.widgets.photoview

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalvebex.chudian.R

import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.widget.viewpager.KasViewPager

class DynamicPhotoViewPager : RelativeLayout, ViewPager.OnPageChangeListener, View.OnClickListener {

    private var viewPager: KasViewPager? = null
    private var picList: List<String>? = null
    /**
     * Set once by initView and never cleared, so the layout is inflated at most once per instance,
     * even after a detach.
     */
    private var inited = false
    private var rootView: View? = null
    private var backButton: ImageView? = null
    private var backClickListener: OnBackClickListener? = null
    private var pageCounter: TextView? = null
    /**
     * Holds the last page chosen, whether by a swipe or by setCurrentItem.
     */
    private var currentPosition = 0
    private var leftLabel: String? = ""
    private var rightLabel: String? = ""
    private var hostContext: Context? = null
    private var showCounter = true

    interface OnBackClickListener {
        fun onBackClicked()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        hostContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Once these are null, initView will not rebuild them because inited stays true, so pager
        // calls on this instance are ignored from here on.
        rootView = null
        viewPager = null
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float,
                                positionOffsetPixels: Int) {

    }

    /**
     * For example, position 2 with five pictures shows "3/5", and a single picture hides the
     * counter.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        if (!AppContext.isEmpty(picList) && (picList?.size ?: 0) > 1) {
            pageCounter?.visibility = View.VISIBLE
            pageCounter?.text = (position + 1).toString() + "/" + picList?.size
        } else {
            pageCounter?.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {}

    fun isInited(): Boolean {
        return inited
    }

    fun initView(context: Context?) {
        if (!isInited() && null != context) {
            inited = true
            // With this view as root, the layout is attached and the root itself is returned, so
            // the params set below are this view's own and are skipped if it has none yet.
            rootView = View.inflate(context, R.layout.main_view_dynamic_photoview, this)
            val lp = rootView?.layoutParams
            lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
            backButton = rootView?.findViewById(R.id.imgBack)
            backButton?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
            pageCounter = rootView?.findViewById(R.id.tvSelect)
            viewPager = rootView?.findViewById(R.id.vpPhotoview)
            // This registration keeps the counter in step with swipes.
            viewPager?.addOnPageChangeListener(this)
        }
    }

    fun setCurrentItem(item: Int) {
        currentPosition = item
        viewPager?.setCurrentItem(item)
        // The counter is refreshed directly so it is right even when no page-change callback
        // fires.
        updatePageCounter(item)
    }

    fun getAdapter(): PagerAdapter? {
        if (null != viewPager) {
            return viewPager?.getAdapter()
        }
        return null
    }

    fun setAdapter(adapter: PagerAdapter) {
        viewPager?.setAdapter(adapter)
    }

    /**
     * Only stored here, so set it before setCurrentItem or a page change for the total to appear.
     */
    fun setPicList(mPicList: List<String>) {
        picList = mPicList
    }

    /**
     * Returns true when the back action is handled, which needs this view and its ancestors
     * visible and a listener set; otherwise false so the caller can handle back itself.
     */
    fun onBackPressed(): Boolean {
        if (isShown && null != backClickListener) {
            backClickListener?.onBackClicked()
            return true
        }
        return false
    }

    // Shows "current/total" only when there is more than one picture
    private fun updatePageCounter(index: Int) {
        if (!AppContext.isEmpty(picList) && (picList?.size ?: 0) > 1) {
            pageCounter?.visibility = View.VISIBLE
            pageCounter?.text = (index + 1).toString() + "/" + picList?.size
        } else {
            pageCounter?.visibility = View.GONE
        }
    }

    fun setBackClickListner(backClickListner: OnBackClickListener) {
        this.backClickListener = backClickListner
    }
}
