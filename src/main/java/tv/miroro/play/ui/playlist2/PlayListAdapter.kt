/*
 * Shows the caller's play list with two row kinds: entries whose state is 0 get a PassViewHolder
 * and all others a NoPassViewHolder. The list is passed in and read directly, and this adapter
 * calls no notify method itself. The click listener is handed to each holder at creation, while
 * the long-click listener is attached to the row view on every bind.
 */
package tv.miroro.play.ui.playlist2

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import tv.miroro.play.R
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.play.ui.panel.EmptyHolder

class PlayListAdapter(private val context: Context,
                      val playList: ArrayList<PlayListBean>,
                      val longClickListener: ItemLongClickListener<PlayListBean>?,
                      private val clickListener: ItemClickListener<PlayListBean>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // Every state other than 0, including -1 and -2, maps to type 2, so this method never
        // produces the else branch in onCreateViewHolder.
        return if (playList[position].state == 0) {
            1
        }//审核通过
        else {
            2
        }//审核未通过
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the constructor's context rather than the parent's.
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            1 -> {
                PassViewHolder(inflater.inflate(R.layout.play_item_my_play_list_pass, parent, false), clickListener)
            }
            2 -> {
                NoPassViewHolder(inflater.inflate(R.layout.play_item_my_play_list_no_pass, parent, false), clickListener)
            }
            else -> {
                EmptyHolder(inflater.inflate(R.layout.play_item_empty_item, parent, false))
            }
        }
    }


    override fun getItemCount() = playList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val passHolder = holder as PassViewHolder
                longClickListener?.apply {
                    // The position is captured at bind time, but the item is read from playList
                    // when the long press happens. The listener's Boolean is returned to Android
                    // as the consumed flag.
                    passHolder.itemView.setOnLongClickListener {
                        longClickListener!!.onItemLongClick(position, playList[position])
                    }
                }
                passHolder.bind(playList[position])
            }
            2 -> {
                val noPassHolder = holder as NoPassViewHolder
                longClickListener?.apply {
                    noPassHolder.itemView.setOnLongClickListener {
                        longClickListener!!.onItemLongClick(position, playList[position])
                    }
                }
                noPassHolder.bind(playList[position])
            }
            else -> {
            }
        }
    }


    companion object {

    }

}
