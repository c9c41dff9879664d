/*
 * The click lambdas read data when a click happens, so they report whatever updateUI stored last.
 */
package com.jalvebex.miroro.widget.convenientbanner.holder

import android.view.View
import com.jalvebex.miroro.widget.convenientbanner.listener.OnItemClickListener

/**
 * One banner page: binds its data in updateUI; views registered with setClickableIds report
 * clicks, with the page's data, to the listener (or the whole page when none is registered).
 */
open class Holder<T>(val itemView: View, private val listener: OnItemClickListener?) {
    var data: T? = null
        /**
         * Only updateUI changes it.
         */
        private set

    init {
        if (listener != null) {
            // Without a listener the page gets no click handler.
            itemView.setOnClickListener { listener.onClick(it, data) }
        }
    }

    fun setClickableIds(vararg ids: Int) {
        if (listener == null) return
        // The page itself stops reacting, so only the listed child views report clicks. Ids not
        // found in the page are skipped.
        itemView.setOnClickListener(null)
        itemView.isClickable = false
        for (id in ids) {
            itemView.findViewById<View>(id)?.setOnClickListener { listener.onClick(it, data) }
        }
    }

    open fun updateUI(data: T?) {
        this.data = data
    }
}
