/*
 * Shows a panel's navigation items as a paged banner inside a RecyclerView row. The holder owns
 * one item list, which is handed to the banner once in init. setPanel refills that same list and
 * asks the banner to redraw. A click on any page comes back through this holder's onItemClick and
 * is passed on to the throttled listener.
 */
package tv.miroro.play.ui.panel

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.miroro.widget.convenientbanner.ConvenientBanner
import com.jalvebex.miroro.widget.convenientbanner.holder.BannerHolderCreator
import com.jalvebex.miroro.widget.convenientbanner.holder.BaseBannerHolder
import com.jalvebex.miroro.widget.convenientbanner.listener.OnBannerItemClickListener
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.playlist2.ThrottledClickListener

class BannerHolder(itemView: View, private val listener: ThrottledClickListener<CommonBean>?) : RecyclerView.ViewHolder(itemView), OnBannerItemClickListener<CommonBean> {

    /**
     * The banner is given this list by reference in init, so it must be changed in place and never
     * reassigned, or the banner would keep the old contents.
     */
    private val items = ArrayList<CommonBean>()
    private val context: Context = itemView.context!!
    private val banner: ConvenientBanner<CommonBean>? = itemView.findViewById(R.id.banner)

    init {
        banner?.visibility = View.VISIBLE
        banner?.setPages(object : BannerHolderCreator<CommonBean> {
            override fun getLayoutId(): Int {
                return R.layout.play_item_banner_item
            }

            override fun createHolder(itemView: View): BaseBannerHolder<CommonBean> {
                return BannerItemHolder(itemView, this@BannerHolder)
            }
        }, items)
        val res = intArrayOf(R.drawable.play_icon_banner_indicator_normal, R.drawable.play_icon_banner_indicator_selected)
        banner?.setPageIndicatorPosition(Gravity.END or Gravity.BOTTOM, 0, 0, ResourceHelper.dpToPx(30f), ResourceHelper.dpToPx(26f))
        banner?.setPageIndicator(res)
    }

    fun setPanel(panel: PanelBean?) {
        // The list is cleared first, so a panel with a null or empty item list leaves the banner
        // with no pages rather than the previous panel's pages.
        items.clear()
        panel?.navItemList?.let {
            if (it.isNotEmpty()) {
                items.addAll(it)
            }
        }
        banner?.notifyDataSetChanged()
    }

    override fun onItemClick(view: View?, data: CommonBean?) {
        listener?.onItemClick(view, data)
    }
}
