/*
 * Fills a user row from the first navigation item of a panel. It shows the name, formatted id,
 * avatar, gender icon, age, signature and online badge. bindData stores that item, and a tap on
 * the whole row reports it to the listener. A tap on the subscribe area goes through
 * PanelClickListener, which first writes the row position into the item's meta. Views bound from
 * meta are left untouched when meta is null, so they keep values from an earlier bind.
 */
package tv.miroro.play.ui.panel

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.Meta
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ItemClickListener
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class PanelUserHolder(itemView: View, val listener: ItemClickListener<CommonBean>?) : RecyclerView.ViewHolder(itemView) {

    private var panel: PanelBean? = null
    private var bean: CommonBean? = null

    private val arrow: ImageView? = itemView.findViewById(R.id.ivArrow)
    private val subscribeLayout: RelativeLayout? = itemView.findViewById(R.id.rlPanelSubscribe)
    private val subscribeText: TextView? = itemView.findViewById(R.id.tvSubscribe)
    private val avatar: FrescoThumbnailView? = itemView.findViewById(R.id.ftvAvatar)
    private val sexIcon: ImageView? = itemView.findViewById(R.id.ivSex)
    private val age: TextView? = itemView.findViewById(R.id.tvAge)
    private val name: TextView? = itemView.findViewById(R.id.tvName)
    private val userId: TextView? = itemView.findViewById(R.id.tvUserId)
    private val desc: TextView? = itemView.findViewById(R.id.tvDesc)
    private val online: TextView? = itemView.findViewById(R.id.tvOnline)

    init {
        // bean is read at click time, so a tap does nothing before the first bindData or when the
        // bound panel's item list was null.
        itemView.setOnClickListener { view ->
            bean?.let {
                listener?.onItemClick(view, it)
            }
        }
    }

    private class PanelClickListener(private val meta: Meta,
                                     private val bean: CommonBean,
                                     private val holder: PanelUserHolder,
                                     private val position: Int) : View.OnClickListener {

        override fun onClick(view: View) {
            // The position is stored on the shared meta object before the listener runs, so code
            // reading meta.positionInRv there sees this row's position.
            meta.positionInRv = position
            holder.listener?.onItemClick(view, bean)
        }
    }


    fun bindData(bean: PanelBean, position: Int) {
        this.panel = bean
        // get(0) expects a non-empty list. A null list skips all binding, but an empty list
        // throws.
        bean.navItemList?.get(0)?.let { bean ->
            name?.text = bean.name
            userId?.text = ResourceHelper.getFormattedString(R.string.play_user_id, bean.targetKey ?: "")

            bean.meta?.let { meta ->
                subscribeLayout?.setOnClickListener(PanelClickListener(meta, bean, this, position))
                online?.visibility = if (meta.online) View.VISIBLE else View.GONE
                subscribeLayout?.visibility = View.GONE
                arrow?.visibility = View.VISIBLE

                avatar?.loadViewIfNecessary(bean.cover,
                        AvatarPlaceholder.forGender(meta.gender), FrescoSizes.FrescoDefaults.DEFAULT_SIZE, FrescoSizes.FrescoDefaults.DEFAULT_SIZE)

                desc?.text = if (meta.signature.isNullOrEmpty()) ResourceHelper.getString(R.string.play_str_no_signature) else meta.signature
                sexIcon?.setImageResource(AvatarPlaceholder.getGenderIcon(meta.gender))
                age?.text = meta.age.toString()
            }
        }
        // bean is read back through the stored panel, so it becomes null when the item list is
        // null, and row taps are then ignored.
        this.bean = panel?.navItemList?.get(0)
    }
}
