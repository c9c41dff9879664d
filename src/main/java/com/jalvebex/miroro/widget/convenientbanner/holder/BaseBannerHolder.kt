/*
 * Wraps the typed listener in an untyped one for Holder. Holder stores the data first, then
 * bindData runs for the subclass.
 */
package com.jalvebex.miroro.widget.convenientbanner.holder

import android.view.View
import com.jalvebex.miroro.widget.convenientbanner.listener.OnBannerItemClickListener
import com.jalvebex.miroro.widget.convenientbanner.listener.OnItemClickListener

/** A page whose click reports its data to a typed listener; subclasses bind in bindData. */
open class BaseBannerHolder<T>(itemView: View, listener: OnBannerItemClickListener<T>?)
    : Holder<T>(itemView, listener?.let { l ->
    object : OnItemClickListener {
        // Unchecked under erasure: a wrong item type only fails where the listener uses it.
        @Suppress("UNCHECKED_CAST")
        override fun onClick(v: View?, item: Any?) = l.onItemClick(v, item as T?)
    }
}) {
    // Final, so a subclass cannot skip storing data, which the click handlers read.
    final override fun updateUI(data: T?) {
        super.updateUI(data)
        bindData(data)
    }

    open fun bindData(data: T?) {
    }
}
