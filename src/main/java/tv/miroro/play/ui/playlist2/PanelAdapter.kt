/*
 * Renders a list of panels in a RecyclerView, choosing a holder type from each panel's style
 * string. getItemViewType maps styles to numeric view types, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder dispatches on the same type, so the three must stay in
 * step. Every holder except the empty one shares one throttled wrapper around the caller's click
 * listener. The adapter owns the panel list; setPanels replaces it and addPanels appends to it,
 * and each change is followed by a full refresh.
 */
package tv.miroro.play.ui.playlist2

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import tv.miroro.play.R
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.ui.panel.BannerHolder
import tv.miroro.play.ui.panel.EmptyHolder
import tv.miroro.play.ui.panel.MoreHeaderHolder
import tv.miroro.play.ui.panel.PanelItemHolder
import tv.miroro.play.ui.panel.PanelUserHolder
import tv.miroro.play.ui.panel.PanelVideoHolder
import tv.miroro.play.ui.panel.PanelHolder
import tv.miroro.play.ui.panel.ThumbnailHolder
import tv.miroro.play.ui.panel.UserItemHolder

class PanelAdapter(private val itemClickListener: ItemClickListener<CommonBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val panels: MutableList<PanelBean> = mutableListOf()
    /**
     * A single wrapper is shared, so the 500 ms throttle applies across all rows rather than per
     * row.
     */
    private val listenerWrapper = ThrottledClickListener(itemClickListener)


    /**
     * Style "3" yields type 3. Unknown styles and out-of-range positions fall back to the default
     * type from super, which onCreateViewHolder does not match and so turns into an EmptyHolder.
     */
    override fun getItemViewType(position: Int): Int {
        if (position in panels.indices) {
            when (panels[position].style) {
                "1" -> return 1
                "2" -> return 2
                "3" -> return 3
                "4" -> return 4
                "5" -> return 5
                "6" -> return 6
                "7" -> return 7
                "100004" -> {
                    return 100004
                }
                else -> return super.getItemViewType(position)
            }
        }
        return super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        when (viewType) {
            1 -> {
                return PanelItemHolder(layoutInflater.inflate(R.layout.play_item_recommend_item, parent, false), listenerWrapper)
            }
            2 -> {
                return BannerHolder(layoutInflater.inflate(R.layout.play_item_banner, parent, false), listenerWrapper)
            }

            3 -> {
                return PanelHolder(layoutInflater.inflate(R.layout.play_item_star_banner, parent, false), listenerWrapper)
            }

            4 -> {
                return UserItemHolder(layoutInflater.inflate(R.layout.play_item_search_user, parent, false), listenerWrapper)
            }

            5 -> {
                return ThumbnailHolder(layoutInflater.inflate(R.layout.play_item_search_game, parent, false), listenerWrapper)
            }

            6 -> {
                return PanelVideoHolder(layoutInflater.inflate(R.layout.play_item_recommend_video_item, parent, false), listenerWrapper)
            }

            7 -> {
                return PanelUserHolder(layoutInflater.inflate(R.layout.play_item_fan, parent, false), listenerWrapper)
            }

            100004 -> {
                return MoreHeaderHolder(layoutInflater.inflate(R.layout.play_item_search_title, parent, false), listenerWrapper)
            }


            else -> {
                return EmptyHolder(layoutInflater.inflate(R.layout.play_item_empty_item, parent, false))
            }
        }
    }

    override fun getItemCount(): Int {
        return panels.size
    }

    /**
     * With no payloads this does a full bind. When the first payload is "voiceProgress" and the
     * holder is a PanelItemHolder, only the voice state is refreshed. Any other payload does
     * nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (payloads[0] == "voiceProgress" && holder is PanelItemHolder) {
            holder.refreshVoiceState()
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the style so that the cast below matches the holder that
        // onCreateViewHolder built for this position.
        val style = getItemViewType(position)
        val panel = panels[position]
        when (style) {
            1 -> {
                (holder as PanelItemHolder).bind(panel, position)
            }
            2 -> {
                (holder as BannerHolder).setPanel(panel)
            }

            3 -> {
                (holder as PanelHolder).bind(panel)
            }

            4 -> {
                (holder as UserItemHolder).bind(panel)
            }

            5 -> {
                (holder as ThumbnailHolder).bind(panel)
            }

            6 -> {
                (holder as PanelVideoHolder).bindData(panel)
            }

            7 -> {
                (holder as PanelUserHolder).bindData(panel, position)
            }

            100004 -> {
                (holder as MoreHeaderHolder).bind(panel)
            }

            else -> {
                (holder as EmptyHolder).bindData(null)
            }
        }
    }


    /**
     * Bounds-checked lookup that returns null for negative or too-large indexes instead of
     * throwing.
     */
    fun getPanel(index: Int): PanelBean? {
        if (index in 0 until panels.size) {
            return panels[index]
        }
        return null
    }

    /**
     * Replaces the whole list. Null or empty input leaves the adapter empty, and the refresh runs
     * either way.
     */
    fun setPanels(list: List<PanelBean>?) {
        panels.clear()
        if (!list.isNullOrEmpty()) {
            panels.addAll(list!!)
        }
        notifyDataSetChanged()
    }

    /**
     * Appends to the list. Null or empty input changes nothing and skips the refresh.
     */
    fun addPanels(list: List<PanelBean>?) {
        if (!list.isNullOrEmpty()) {
            panels.addAll(list!!)
            notifyDataSetChanged()
        }
    }

    companion object {

        /**
         * Only type 5 changes the size, dividing it by three with integer division: 300 gives 100
         * and 100 gives 33. Every other value, including null, returns size unchanged.
         */
        fun adjustSize(integer: Int?, size: Int): Int {
            when (integer) {
                1, 6, 2, 3, 4 -> {

                }
                5 -> {
                    return size / 3
                }
                7 -> {

                }
                100004 -> {

                }
            }
            return size
        }
    }

}
