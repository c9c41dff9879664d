/*
 * Binds the first nav item of a panel into a card with cover, title, tags, a voice clip control,
 * price and profile details. bind fills the views from that item and its meta and remembers the
 * item; a tap on the card forwards it to the listener, while a tap on the voice icon first records
 * the adapter position into the meta. refreshVoiceState redraws only the play state and progress
 * from the remembered item, so it acts only after bind has run for an item with meta.
 */
package tv.miroro.play.ui.panel

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.Meta
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.play.widget.ItemTagView
import tv.miroro.play.widget.RoundProgressBar
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class PanelItemHolder(itemView: View, val itemClickListener: ItemClickListener<CommonBean>) : RecyclerView.ViewHolder(itemView) {

    private var thumbnail: FrescoThumbnailView? = null
    private var tagView: ItemTagView? = null
    private var tagRightText: TextView? = null
    private var voiceIcon: ImageView? = null
    private var voiceProgress: RoundProgressBar? = null
    private var titleText: TextView? = null
    private var leftText: TextView? = null
    private var priceText: TextView? = null
    private var unitText: TextView? = null
    private var rightText: TextView? = null
    private var ageText: TextView? = null
    private var sexIcon: ImageView? = null

    /**
     * Set at the end of bind; both the card click and refreshVoiceState read it, and while it is
     * null they do nothing.
     */
    private var currentBean: CommonBean? = null
    private var panel: PanelBean? = null

    init {
        thumbnail = itemView.findViewById(R.id.ftvMain)
        tagView = itemView.findViewById(R.id.tagView)
        tagRightText = itemView.findViewById(R.id.tvTagRight)
        voiceIcon = itemView.findViewById(R.id.ivPanelVoiceType)
        voiceProgress = itemView.findViewById(R.id.pbVoice)
        titleText = itemView.findViewById(R.id.tvTitle)
        leftText = itemView.findViewById(R.id.tvLeft)
        priceText = itemView.findViewById(R.id.tvPrice)
        unitText = itemView.findViewById(R.id.tvUnit)
        rightText = itemView.findViewById(R.id.tvRight)
        sexIcon = itemView.findViewById(R.id.ivSex)
        ageText = itemView.findViewById(R.id.tvAge)

        itemView.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View){
                currentBean?.apply {
                    itemClickListener.onItemClick(v, this)
                }
            }
        })
    }

    fun bind(bean: PanelBean, position: Int) {
        this.panel = bean
        // Only the first entry of navItemList is shown; a null panel or list leaves item null, and
        // then no view is touched and currentBean becomes null.
        val item = this.panel?.navItemList?.get(0)
        item?.apply {
            thumbnail?.run {
                ResourceHelper.displayUrl(this, cover, FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE)
            }
            titleText?.run {
                text = name
            }
            tagView?.run {
                bindView(this@apply)
            }
            // Everything below depends on meta; when it is null the voice, price, tag, age and
            // gender views keep whatever a previous bind put there.
            meta?.apply meta@{
                voiceIcon?.run {
                    // A new listener is made on each bind so the icon carries the current meta,
                    // item and position.
                    setOnClickListener(PanelItemClickListener(this@meta, this@apply, this@PanelItemHolder, position))
                }
                // The stop icon and progress ring show only for a clip with a positive length that
                // is playing; progress is currentVoiceSecond*100/voiceLength/10, so 30 and 60 give
                // 3000/60/10 = 5.
                if(voiceLength>0&&isPlaying){
                    voiceIcon?.run { setImageResource(R.drawable.play_icon_home_voice_stop_n) }
                    voiceProgress?.run {
                        visibility = View.VISIBLE
                        progress = (currentVoiceSecond*100/voiceLength/10).toInt()
                    }
                }else{
                    voiceIcon?.run {
                        setImageResource(R.drawable.play_icon_home_voice_n)
                    }
                    voiceProgress?.run { visibility = View.GONE }
                }
                tagRightText?.setVisibility(if (online) View.VISIBLE else View.GONE)

                priceText?.run {
                    text = price
                }
                unitText?.run {
                    // A null unit is formatted as an empty string.
                    text = ResourceHelper.getFormattedString(R.string.play_str_price_with_unit, unit ?: "")
                }
                leftText?.run {
                    text = leftStr
                }
                rightText?.run {
                    text = rightStr
                }
                ageText?.run {
                    text = age
                }
                sexIcon?.run {
                    setImageResource(AvatarPlaceholder.getGenderIcon(gender))
                }
            }
        }
        currentBean = item
    }

    /**
     * Repeats the voice branch of bind without rebinding the other views, so the play state can be
     * redrawn while the item stays the same.
     */
    fun refreshVoiceState() {
        currentBean?.meta?.apply {
            if (voiceLength > 0L && isPlaying) {
                voiceIcon?.setImageResource(R.drawable.play_icon_home_voice_stop_n)
                voiceProgress?.run {
                    visibility = View.VISIBLE
                    progress = (currentVoiceSecond * 100 / voiceLength / 10).toInt()
                }
            } else {
                voiceIcon?.setImageResource(R.drawable.play_icon_home_voice_n)
                voiceProgress?.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Writes the row position into meta.positionInRv before forwarding the item, so the position
     * is already on the meta when the listener receives it.
     */
    private class PanelItemClickListener(private val meta: Meta, private val bean: CommonBean, private val holder: PanelItemHolder, private val position: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            meta.positionInRv = position
            holder.itemClickListener.onItemClick(v, bean)
        }
    }
}
