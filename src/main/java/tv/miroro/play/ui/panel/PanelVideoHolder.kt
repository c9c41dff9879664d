/*
 * Fills a video row from a panel's first navigation item: title, tags, cover and video source,
 * plus price, unit, left and right texts, age and gender icon from its meta. Both a tap on the row
 * and a tap on the player's empty area do the same two things. First they save the current
 * playback position under the item's videoKey in VideoCacheManager, then they report the item to
 * the listener. bindData stores the item that both click paths use.
 */
package tv.miroro.play.ui.panel

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalvebex.basic.player.video.SampleCoverVideo
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import tv.miroro.play.R
import tv.miroro.play.api.VideoCacheManager
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.play.widget.ItemTagView

class PanelVideoHolder(itemView: View, private val itemClickListener: ItemClickListener<CommonBean>) : RecyclerView.ViewHolder(itemView) {

    private var panel: PanelBean? = null
    private var bean: CommonBean? = null

    //tags
    private val tagView: ItemTagView? = itemView.findViewById(R.id.tagView)
    private val rightTag: TextView? = itemView.findViewById(R.id.tvTagRight)
    //title
    private val title: TextView? = itemView.findViewById(R.id.tvTitle)
    private val leftText: TextView? = itemView.findViewById(R.id.tvLeft)
    private val price: TextView? = itemView.findViewById(R.id.tvPrice)
    private val unit: TextView? = itemView.findViewById(R.id.tvUnit)
    private val rightText: TextView? = itemView.findViewById(R.id.tvRight)
    private val sexIcon: ImageView? = itemView.findViewById(R.id.ivSex)
    private val age: TextView? = itemView.findViewById(R.id.tvAge)
    //video
    private val video: SampleCoverVideo? = itemView.findViewById(R.id.videoView)

    init {
        itemView.setOnClickListener {
            bean?.let { bean ->
                VideoCacheManager.savePosition(bean.meta?.videoKey, video?.currentPositionWhenPlaying ?: 0)
                itemClickListener.onItemClick(it, bean)
            }
        }
    }

    fun bindData(bean: PanelBean) {
        this.panel = bean
        // A null item list skips all binding, while an empty list throws on get(0).
        bean.navItemList?.get(0)?.let { bean ->
            title?.text = bean.name
            tagView?.bindView(bean)
            video?.setUrl(bean.meta?.video, bean.meta?.videoKey)
            video?.loadCoverImage(bean.cover, AvatarPlaceholder.coverPlaceholder())
            // A fresh listener is set on every bind. It reads this holder's bean at click time
            // rather than capturing the item, so a recycled row reports its current item.
            video?.setEmptyViewClick(object : SampleCoverVideo.EmptyViewClickListener {
                override fun onEmptyViewClick() {
                    this@PanelVideoHolder.bean?.let {
                        VideoCacheManager.savePosition(it.meta?.videoKey, video?.currentPositionWhenPlaying ?: 0)
                        itemClickListener.onItemClick(itemView, it)
                    }
                }
            })
            bean.meta?.let { meta ->
                rightTag?.visibility = if (meta.online) View.VISIBLE else View.GONE
                price?.text = meta.price
                unit?.text = ResourceHelper.getFormattedString(R.string.play_str_price_with_unit, meta.unit ?: "")
                leftText?.text = meta.leftStr
                rightText?.text = meta.rightStr
                age?.text = meta.age
                sexIcon?.setImageResource(AvatarPlaceholder.getGenderIcon(meta.gender))
            }
        }
        // bean is read back through the stored panel, so it is null when the panel has no item
        // list, and both click paths then do nothing.
        this.bean = panel?.navItemList?.get(0)
    }
}
