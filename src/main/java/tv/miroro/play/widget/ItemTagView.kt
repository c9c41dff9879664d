/*
 * Shows a single text tag over a background image, laid out as a 20dp strip across the parent's
 * width. The CommonBean overload reads the tag text, background and text color from the item's
 * meta and hands them to the four-argument bindView. That method either hides the whole view or
 * fills the TextView and image view inflated at construction. setCornerRadius adjusts rounding on
 * the image's hierarchy independently of binding.
 */
package tv.miroro.play.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.IntentUtils as DisplayUtils
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class ItemTagView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val thumbnailView: FrescoThumbnailView?
    private val tagView: TextView

    init {
        // Inflates into this FrameLayout with attachToRoot true, so the returned view is this
        // layout and the lookups below search its children.
        val view = LayoutInflater.from(context).inflate(R.layout.play_widget_room_tag, this, true)
        thumbnailView = view.findViewById<FrescoThumbnailView>(R.id.ivBg)
        tagView = view.findViewById(R.id.tvTag)
    }

    fun bindView(item: CommonBean?) {
        // When the item or its meta is null nothing happens, and the view keeps whatever
        // visibility and content it had before.
        if (item?.meta != null) {
            item.meta!!.let {
                bindView(it.displayTag, it.displayTagBackground, it.displayTagColor, item)
            }
        }
    }

    fun bindView(displayTag: String?, displayTagBg: String?, displayTagColor: String?, item: CommonBean) {
        if (AppContext.isEmpty(displayTag)) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            tagView.visibility = View.VISIBLE
            var parseColor: Int
            // A color string that cannot be parsed falls back to the cdc_first_black resource
            // color instead of failing the bind.
            try {
                parseColor = Color.parseColor(displayTagColor)
            } catch (e: Exception) {
                parseColor = ContextCompat.getColor(context, R.color.cdc_first_black)
            }
            tagView.setTextColor(parseColor)
            tagView.text = displayTag
            thumbnailView!!.loadViewIfNecessary(displayTagBg, android.R.color.transparent, FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
            thumbnailView.hierarchy.setPlaceholderImage(R.drawable.play_bg_main_tag)
            val params = thumbnailView.layoutParams as FrameLayout.LayoutParams
            params.height = DisplayUtils.dpToPx(context, 20f)
            // -1 is MATCH_PARENT, so the image spans the full width while the height stays fixed
            // at 20dp.
            params.width = -1
            thumbnailView.layoutParams = params
        }

    }

    fun setCornerRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        if (thumbnailView != null) {
            val rounding = thumbnailView.hierarchy.roundingParams
            rounding?.setCornersRadii(topLeft, topRight, bottomRight, bottomLeft)
        }
    }

}
