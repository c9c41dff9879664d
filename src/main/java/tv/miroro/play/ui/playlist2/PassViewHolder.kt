/*
 * Row view holder for play list entries in state zero, with three buttons: set price, edit and
 * open/close. Each button forwards its own view and the most recently bound bean to the listener,
 * so the receiver tells the actions apart by the view. bind fills title and thumbnail, shows
 * either a formatted price with its unit or a no-price text, and sets the open/close button's text
 * and look from the bean's show value.
 */
package tv.miroro.play.ui.playlist2

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import tv.miroro.basis.router.Router
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class PassViewHolder(private val view: View, val clickListener: ItemClickListener<PlayListBean>?) : RecyclerView.ViewHolder(view) {

    private var titleView: TextView? = null
    private var priceView: TextView? = null
    private var setPriceView: TextView? = null
    private var editView: TextView? = null
    private var openCloseView: TextView? = null
    private var context: Context? = null
    private var thumbnailView: FrescoThumbnailView? = null


    /**
     * Written by bind and read by all three click handlers. It is null until the first bind, so
     * clicks before then do nothing.
     */
    private var bean: PlayListBean? = null

    init {
        titleView = view.findViewById(R.id.tvtitle)
        context = titleView?.context
        priceView = view.findViewById(R.id.tvprice)
        setPriceView = view.findViewById(R.id.tvsetprice)
        setPriceView?.setOnClickListener{
            if (bean != null) {
                clickListener!!.onItemClick(setPriceView, bean)
            }
        }
        editView = view.findViewById(R.id.tvedit)
        editView?.setOnClickListener{
            if (bean != null) {
                clickListener!!.onItemClick(editView, bean)
            }
        }
        openCloseView = view.findViewById(R.id.tvopenoclose)
        openCloseView?.setOnClickListener{
            if (bean != null) {
                clickListener!!.onItemClick(openCloseView, bean)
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

        // A price counts as set only when it is non-null, non-empty and does not start with "0".
        // So "0" and "05" show the unset text, while "15" is formatted into the price string with
        // "/" and the unit appended.
        if (bean.price != null && bean.price!!.isNotEmpty() && !bean.price!!.startsWith("0")) {
            priceView?.apply {
                text = Router.application().getString(R.string.play_str_play_prices).format(bean.price) + "/" + bean.unit
            }
            priceView?.setTextColor(Color.parseColor("#FF9B00"))
            // The button label switches between modify and set, following whether a price is
            // shown.
            setPriceView?.setText(R.string.play_str_play_list_modify_price)
        } else {
            priceView?.setText(R.string.play_str_no_set_ptice)
            priceView?.setTextColor(Color.parseColor("#666666"))
            setPriceView?.setText(R.string.play_str_play_list_set_price)
        }

        // Only show values -1 and 0 change the button; any other value leaves the text and style
        // from an earlier bind.
        when (bean.show) {
        //未开启接单
            -1 -> {
                openCloseView?.setText(R.string.play_str_open_play_order)
                openCloseView?.setBackgroundResource(R.drawable.play_bg_play_list_open)
                openCloseView?.setTextColor(Color.WHITE)
            }
        //已开启接单
            0 -> {
                openCloseView?.setText(R.string.play_str_close_play_order)
                openCloseView?.setBackgroundResource(R.drawable.play_bg_play_list_button)
                openCloseView?.setTextColor(Color.parseColor("#666666"))
            }
        }
    }
}
