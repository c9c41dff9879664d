/*
 * Banner page holder that shows up to three user cards side by side from a list of beans. The init
 * block wires each of three CardHolder instances to its own set of views by id and passes the
 * three card containers to setClickableIds. updateUI binds the first three beans in order to the
 * cards, ignores any beyond the third, and hides cards that got no bean.
 */
package tv.miroro.play.ui.panel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.miroro.widget.convenientbanner.holder.Holder
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

class ThreeUpBannerHolder(itemView: View, listener: com.jalvebex.miroro.widget.convenientbanner.listener.OnItemClickListener?) : Holder<List<CommonBean>>(itemView, listener) {
    /**
     * Fixed at three; index i of the bean list goes to cards[i], which is why updateUI stops once
     * i passes 2.
     */
    private val cards = arrayOf(CardHolder(), CardHolder(), CardHolder())

    init {
        cards[0].setContainer(itemView.findViewById<ViewGroup>(R.id.llFirst))
        cards[0].setThumbnail(itemView.findViewById<FrescoThumbnailView>(R.id.ftvFirst))
        cards[0].setOnlineView(itemView.findViewById<TextView>(R.id.tvTagFirst))
        cards[0].setNameView(itemView.findViewById<TextView>(R.id.tvNameFirst))
        cards[0].setDescView(itemView.findViewById<TextView>(R.id.tvDescFirst))

        cards[1].setContainer(itemView.findViewById<ViewGroup>(R.id.llSecond))
        cards[1].setThumbnail(itemView.findViewById<FrescoThumbnailView>(R.id.ftvSecond))
        cards[1].setOnlineView(itemView.findViewById<TextView>(R.id.tvTagSecond))
        cards[1].setNameView(itemView.findViewById<TextView>(R.id.tvNameSecond))
        cards[1].setDescView(itemView.findViewById<TextView>(R.id.tvDescSecond))

        cards[2].setContainer(itemView.findViewById<ViewGroup>(R.id.llThird))
        cards[2].setThumbnail(itemView.findViewById<FrescoThumbnailView>(R.id.ftvThird))
        cards[2].setOnlineView(itemView.findViewById<TextView>(R.id.tvTagThird))
        cards[2].setNameView(itemView.findViewById<TextView>(R.id.tvNameThird))
        cards[2].setDescView(itemView.findViewById<TextView>(R.id.tvDescThird))

        setClickableIds(R.id.llFirst, R.id.llSecond, R.id.llThird)
    }

    override fun updateUI(beans: List<CommonBean>?) {
        super.updateUI(beans)
        // A null or empty list skips all binding, so every card keeps its previous content and
        // visibility.
        if (beans != null && !beans.isEmpty()) {
            // Ends as the index of the last bound card; with two beans it is 1, so only cards[2]
            // is hidden below.
            var lastIndex = 0
            for ((i, bean) in beans.withIndex()) {
                if (i > 2) {
                    break
                }
                cards[i].setContainerVisible(true)
                cards[i].bindBean(bean)
                lastIndex = i
            }
            // hide the cards left without an item
            if (lastIndex < 2) {
                for (i in lastIndex + 1..2) {
                    cards[i].setContainerVisible(false)
                }
            }
        }
    }

    /**
     * Holds one card's views; the no-argument constructor starts them all null and the setters
     * fill them, so any view whose id is not found stays null and is skipped.
     */
    inner class CardHolder(private var container: ViewGroup?, private var thumbnail: FrescoThumbnailView?, private var onlineView: TextView?, private var nameView: TextView?, private var descView: TextView?) {

        constructor() : this(null, null, null, null, null)

        fun setContainer(container: ViewGroup?) {
            this.container = container
        }

        fun setThumbnail(thumbnail: FrescoThumbnailView?) {
            this.thumbnail = thumbnail
        }

        fun setOnlineView(onlineView: TextView?) {
            this.onlineView = onlineView
        }

        fun setNameView(nameView: TextView?) {
            this.nameView = nameView
        }

        fun setDescView(descView: TextView?) {
            this.descView = descView
        }

        fun setContainerVisible(visible: Boolean) {
            if (container != null) {
                container!!.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }

        /**
         * The name comes from the bean itself; the thumbnail, online tag and description need
         * meta, so with no meta those views keep earlier values. The avatar placeholder is chosen
         * from meta's gender.
         */
        fun bindBean(cell: CommonBean?) {
            cell?.apply {
                nameView?.setText(name)
                meta?.apply {
                    thumbnail?.apply {
                        loadViewIfNecessary(cell.cover, AvatarPlaceholder.forGender(gender), FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
                    }
                    onlineView?.visibility = if (online) View.VISIBLE else View.GONE
                    descView?.setText(displayTag)
                }
            }
        }
    }
}
