/*
 * Row view holder for play list entries whose state is not zero. It looks up its child views once,
 * then each bind stores the bean, fills title and thumbnail, and styles the edit button and status
 * icon by state. The edit click forwards the bean from the last bind to the listener, so clicks
 * before any bind are dropped.
 */
package tv.miroro.play.ui.playlist2

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class NoPassViewHolder(private val view: View, val clickListener: ItemClickListener<PlayListBean>?) : RecyclerView.ViewHolder(view) {

    private var titleView: TextView? = null
    private var editView: TextView? = null
    private var statusView: ImageView? = null
    private var thumbnailView: FrescoThumbnailView? = null


    /**
     * Set by bind and read by the edit click handler, so a recycled holder reports the row it
     * currently shows.
     */
    private var bean: PlayListBean? = null

    init {
        titleView = view.findViewById(R.id.tvtitle)
        editView = view.findViewById(R.id.tvedit)
        statusView = view.findViewById(R.id.tvstatus)
        editView?.setOnClickListener{
            if (bean != null) {
                clickListener!!.onItemClick(editView, bean)
            }
        }
        thumbnailView = view.findViewById(R.id.gameicon)
    }

    fun bind(bean: PlayListBean) {
        this.bean = bean
        titleView?.text = bean.gameName

        thumbnailView?.apply {
            ResourceHelper.displayUrl(this, bean.image, FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
        }

        // Only -2 and -1 are handled; for any other state, clickability, icon and colours stay as
        // an earlier bind left them.
        when (bean.state) {
            -2 -> {//审核不通过
                editView?.isClickable = true
                editView?.isFocusable = true
                statusView?.setImageResource(R.drawable.play_bg_play_list_nopass)
                editView?.setBackgroundResource(R.drawable.play_bg_play_list_button)
                editView?.setTextColor(Color.parseColor("#666666"))
            }
            -1 -> {//审核中
                // Turning clickability off here keeps the edit handler from firing while the entry
                // is in this state.
                editView?.isClickable = false
                editView?.isFocusable = false
                statusView?.setImageResource(R.drawable.play_bg_play_list_passing)
                editView?.setBackgroundResource(R.drawable.play_bg_play_list_nopass_edit)
                editView?.setTextColor(Color.parseColor("#3F666666"))
            }
        }
    }
}
