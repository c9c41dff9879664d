/*
 * Binds one banner page. After the base class handles the item, the item's cover URL is loaded
 * into the thumbnail view. Nothing is loaded when the item or the thumbnail view is null.
 */
package tv.miroro.play.ui.panel

import android.view.View
import com.jalvebex.chudian.common.displayUrl
import com.jalvebex.miroro.widget.convenientbanner.holder.BaseBannerHolder
import com.jalvebex.miroro.widget.convenientbanner.listener.OnBannerItemClickListener
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class BannerItemHolder(itemView: View, listener: OnBannerItemClickListener<CommonBean>?) : BaseBannerHolder<CommonBean>(itemView, listener) {

    private val thumbnail: FrescoThumbnailView? = itemView.findViewById(R.id.ftvBanner)

    override fun bindData(data: CommonBean?) {
        super.bindData(data)
        data?.let {
            thumbnail?.let { view ->
                view.displayUrl(it.cover)
            }
        }
    }
}
