/*
 * Shows a panel's name as a section header with an optional "more" link; bind stores the panel's
 * moreNav, and a tap on the link hands that stored bean to the listener, so taps before a bind, or
 * on a panel without moreNav, do nothing.
 */
package tv.miroro.play.ui.panel

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ItemClickListener

class MoreHeaderHolder(itemView: View, itemClickListener: ItemClickListener<CommonBean>) : RecyclerView.ViewHolder(itemView) {

    private var nameText: TextView? = null
    private var moreText: TextView? = null
    private var moreBean: CommonBean?=null
    private var panel: PanelBean? = null

    init {
        nameText = itemView.findViewById(R.id.tvName)
        moreText = itemView.findViewById(R.id.tvMore)

        moreText?.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    moreBean?.apply {
                        itemClickListener.onItemClick(v, this)
                    }
                }
            })
        }
    }

    fun bind(bean: PanelBean){
        this.panel = bean
        // The run block returns moreNav, so more is null exactly when the panel has none, the same
        // case in which the link is hidden.
        val more: CommonBean? = this.panel?.run{
            nameText?.text = name
            moreText?.setVisibility(if(moreNav==null) View.GONE else View.VISIBLE)
            moreNav
        }
        moreBean = more
    }
}
