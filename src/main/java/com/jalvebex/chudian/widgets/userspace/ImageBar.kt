/*
 * Shows one gallery image either as a clickable thumbnail (collapse mode) or as a zoomable photo
 * view (any other mode). `bindData` loads the same URL into both views, so `changeMode` only has
 * to swap their visibility. Clicks from either view reach the listener with the thumbnail as the
 * source view.
 */
package com.jalvebex.chudian.widgets.userspace

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.GalleryImageItem
import com.jalvebex.chudian.common.StoragePaths

import java.io.File

import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.photoview.hugephoto.HugeImagePhotoView

/**
 * @description 我的空间图片组件
 */
class ImageBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private var thumbnailView: FrescoThumbnailView? = null
    private var photoView: HugeImagePhotoView? = null
    private var clickListener: OnClickListener? = null

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.main_widget_imagebar, this, true)
        thumbnailView = root.findViewById(R.id.ivBackground)
        photoView = root.findViewById(R.id.ivImage)
        thumbnailView?.setOnClickListener(this)
    }

    fun bindData(image: GalleryImageItem, listener: OnClickListener?) {
        clickListener = listener
        changeMode(image.mode)
        // A placeholder of 0 or less falls back to a transparent colour resource.
        val placeHolder = if (image.placeHolder > 0) image.placeHolder else R.color.cdc_transparent
        thumbnailView?.loadView(image.url, placeHolder)
        photoView?.bindView(context, File(StoragePaths.imagePath), image.url, null, 1)
        photoView?.setZoomEnabled(true)
        photoView?.setQuickScaleEnabled(true)
        photoView?.setPanEnabled(false)
        // Photo view taps arrive in onClick, so both views report clicks the same way.
        photoView?.setViewClickListener(this)
    }

    override fun onClick(v: View?) {
        // The thumbnail is always passed as the source, even when the tap came from the photo
        // view.
        clickListener?.onClick(thumbnailView)
    }

    fun changeMode(mode: Int) {
        if (mode == Gallery.MODE_COLLAPSE) {
            thumbnailView?.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the photo view's layout space while it is hidden.
            photoView?.visibility = View.INVISIBLE
        } else {
            thumbnailView?.visibility = View.GONE
            photoView?.visibility = View.VISIBLE
        }
    }
}
