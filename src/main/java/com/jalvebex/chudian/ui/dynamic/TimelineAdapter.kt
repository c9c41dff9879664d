/*
 * Shows a list of TimeLine entries in a RecyclerView. Each entry is a TimeLineViewHolder inflated
 * from main_item_dynamic, with the shared click listener and the allowActions flag passed to it.
 */
package com.jalvebex.chudian.ui.dynamic

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.TimeLine
import tv.miroro.zues.widget.adapterview.OnViewClickListener

/**
 * Stores the list passed in, not a copy, so changes the caller makes to it show after a notify
 * call.
 */
class TimelineAdapter(private val context: Context?, private val timelines: List<TimeLine>, private val itemListener: OnViewClickListener<TimeLine>, private val allowActions: Boolean = true) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.main_item_dynamic, parent, false)
        return TimeLineViewHolder(context, root, itemListener, allowActions)
    }

    override fun getItemCount(): Int {
        return timelines.size
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = timelines.get(position)
        (holder as TimeLineViewHolder).bindData(item)
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * Handles partial rebinds. With no payloads the item is fully bound, a first payload of "like"
     * refreshes only the like count, and "sub" refreshes only the subscribe state. Any other first
     * payload, and any later payloads, update nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        if (payloads[0] is String) {
            when (payloads[0] as String) {
                "like" -> {
                    (holder as? TimeLineViewHolder)?.updateLike(timelines[position].upCount)
                    return
                }
                "sub" -> {
                    (holder as? TimeLineViewHolder)?.updateSubscribe(timelines[position].isSubscribe)
                    return
                }
            }
        }
    }
}
