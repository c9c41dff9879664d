/*
 * RecyclerView holder that shows a PanelBean as a titled banner whose pages each hold up to three
 * CommonBean items. bind() splits navItemList into groups of three and notifies the banner. Each
 * page is drawn by a ThreeUpBannerHolder that reports clicks back to this holder. onItemClick maps
 * the clicked view id to a position on the page and forwards that item to the listener.
 */
package tv.miroro.play.ui.panel

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.miroro.widget.convenientbanner.ConvenientBanner
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ThrottledClickListener

class PanelHolder(itemView: View, private var listener: ThrottledClickListener<CommonBean>?) : RecyclerView.ViewHolder(itemView), com.jalvebex.miroro.widget.convenientbanner.listener.OnItemClickListener {

    /**
     * Handed to the banner in init; bind() refills this same list and then calls
     * notifyDataSetChanged.
     */
    private val groups: ArrayList<List<CommonBean>> = ArrayList()
    private var context: Context
    private var titleView: TextView? = null
    private var banner: ConvenientBanner<List<CommonBean>>? = null

    init {
        context = itemView.context
        titleView = itemView.findViewById(R.id.tvTitle)
        banner = itemView.findViewById(R.id.banner)
        banner?.visibility = View.VISIBLE
        banner?.setPages(object : com.jalvebex.miroro.widget.convenientbanner.holder.HolderCreator<List<CommonBean>> {
            override fun getLayoutId(): Int {
                return R.layout.play_item_star_item
            }

            override fun createHolder(itemView: View): com.jalvebex.miroro.widget.convenientbanner.holder.Holder<List<CommonBean>> {
                // Each page gets this holder as its click receiver, so clicks arrive in onClick.
                return ThreeUpBannerHolder(itemView, this@PanelHolder)
            }
        }, groups)
        val indicatorId = intArrayOf(R.drawable.play_icon_banner_indicator_normal, R.drawable.play_icon_banner_indicator_selected)
        // Indicator sits at bottom centre, 6dp above the bottom edge.
        banner?.setPageIndicatorPosition(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0, 0, ResourceHelper.dpToPx(6f))
        banner?.setPageIndicator(indicatorId)
    }

    override fun onClick(v: View?, item: Any?) {
        // Unchecked cast, because the banner delivers each page's data as Any.
        onItemClick(v, item as List<CommonBean>?)
    }

    fun bind(bean: PanelBean?) {
        // Cleared even when bean is null, so a recycled holder does not keep showing the previous
        // panel's pages.
        groups.clear()
        bean?.let {
            titleView?.text = bean.name
            bean.navItemList?.let {
                if (it.isNotEmpty()) {
                    // each banner page shows three items
                    var i = 0
                    var temps: ArrayList<CommonBean>? = null
                    val listData = ArrayList<List<CommonBean>>()
                    for (star in it) {
                        // A new page starts at every multiple of three. For example, seven items
                        // start pages at i = 0, 3 and 6, giving pages of 3, 3 and 1.
                        if (i % 3 == 0) {
                            temps = ArrayList()
                            listData.add(temps)
                        }
                        temps?.add(star)
                        i++
                    }
                    groups.addAll(listData)
                }
            }
        }
        banner?.notifyDataSetChanged()
    }

    /**
     * Clicks on any view id other than the three listed are ignored.
     */
    fun onItemClick(v: View?, item: List<CommonBean>?) {
        item?.let {
            if (it.isNotEmpty() && null != v) {
                when (v.id) {
                    // llFirst, llSecond and llThird map to indices 0, 1 and 2 of the clicked
                    // page's list.
                    R.id.llFirst -> listener?.onItemClick(v, it[0])
                    R.id.llSecond -> listener?.onItemClick(v, it[1])
                    R.id.llThird -> listener?.onItemClick(v, it[2])
                }
            }
        }
    }
}
