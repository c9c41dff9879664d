/*
 * Renders a user row from the first nav item of a panel: name, user id, fan count, avatar, last
 * login time, age and gender. bind fills the views and stores the item, and a tap on the row hands
 * the stored item to the listener, so taps do nothing before a bind or after a bind that found no
 * item.
 */
package tv.miroro.play.ui.panel

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class UserItemHolder(itemView: View, itemClickListener: ItemClickListener<CommonBean>) : RecyclerView.ViewHolder(itemView) {

    private var thumbnail: FrescoThumbnailView? = null
    private var timeText: TextView? = null
    private var nameText: TextView? = null
    private var uidText: TextView? = null
    private var fansText: TextView? = null
    private var sexIcon: ImageView? = null
    private var ageText: TextView? = null
    private var currentBean: CommonBean? = null
    private var panel: PanelBean? = null

    init {
        thumbnail = itemView.findViewById<FrescoThumbnailView>(R.id.ftv)
        timeText = itemView.findViewById<TextView>(R.id.tvTime)
        nameText = itemView.findViewById<TextView>(R.id.tvName)
        uidText = itemView.findViewById<TextView>(R.id.tvUid)
        fansText = itemView.findViewById<TextView>(R.id.tvFansCount)
        sexIcon = itemView.findViewById<ImageView>(R.id.ivSex)
        ageText = itemView.findViewById<TextView>(R.id.tvAge)

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                currentBean?.apply {
                    itemClickListener.onItemClick(v, this)
                }
            }
        })
    }

    public fun bind(bean: PanelBean){
        this.panel = bean
        // Only the first nav item is shown, so navItemList must not be empty. Name and user id
        // come from the item itself. Fans, avatar, time, age and gender come from meta, and are
        // cleared when there is none.
        val item = this.panel?.navItemList?.get(0)
        item?.apply {
            nameText?.run {
                text = name
            }
            // The id line is the play_user_id string formatted with the item's targetKey.
            uidText?.run {
                setText(itemView.context.getString(R.string.play_user_id, targetKey))
            }
            meta?.apply {
                fansText?.run {
                    // The if both picks the visibility and, only for a positive count, sets the
                    // formatted text first; with a count of 0 the view is hidden and its old text
                    // is left in place.
                    setVisibility(
                            if (fansCount > 0) {
                                    setText(itemView.context.getString(R.string.play_str_fans_count, NumberFormatter.formatCount(fansCount.toString())))
                                    View.VISIBLE
                            } else {
                                View.GONE
                            }
                    )
                }
                thumbnail?.run {
                    // The placeholder shown while the avatar loads is chosen by the gender in
                    // meta.
                    loadViewIfNecessary(item.cover, AvatarPlaceholder.forGender(gender), FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
                }
                timeText?.run {
                    text = NumberFormatter.formatTime(lastLoginTime)
                }
                ageText?.run{
                    text = age
                }
                sexIcon?.run {
                    setImageResource(AvatarPlaceholder.getGenderIcon(gender))
                }
            } ?: run {
                fansText?.visibility = View.GONE
                thumbnail?.loadViewIfNecessary(cover, AvatarPlaceholder.forGender(null), FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
                timeText?.text = ""
                ageText?.text = ""
                // Resource id 0 leaves the gender icon with no image.
                sexIcon?.setImageResource(0)
            }
        }
        currentBean = item
    }
}
