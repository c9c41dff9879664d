/*
 * Shows the cover and name of a panel's first nav item as a thumbnail tile and forwards that item
 * to the listener when the tile is tapped.
 */
package tv.miroro.play.ui.panel

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class ThumbnailHolder(itemView: View, itemClickListener: ItemClickListener<CommonBean>) : RecyclerView.ViewHolder(itemView) {

    private var thumbnail: FrescoThumbnailView? = null
    private var titleText: TextView? = null
    private var currentBean: CommonBean? = null
    private var panel: PanelBean? = null

    init {
        thumbnail = itemView.findViewById(R.id.ftv)
        titleText = itemView.findViewById(R.id.tv)

        // Stores 15 dp converted to pixels on the item view under the play_key_decoration key;
        // this class never reads it back.
        itemView.setTag(R.string.play_key_decoration, ResourceHelper.dpToPx(15f))

        itemView.setOnClickListener {
            currentBean?.apply {
                itemClickListener.onItemClick(it, this)
            }
        }
    }

    fun bind(bean: PanelBean) {
        this.panel = bean
        // A null panel or list leaves item null, so nothing is drawn and taps are ignored until a
        // later bind.
        val item = this.panel?.navItemList?.get(0)
        item?.apply {
            thumbnail?.run {
                ResourceHelper.displayUrl(this, cover,FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
            }
            titleText?.run {
                text = name
            }
        }
        currentBean = item
    }
}
