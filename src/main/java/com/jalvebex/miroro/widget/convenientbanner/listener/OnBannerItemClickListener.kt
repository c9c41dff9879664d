/*
 * BaseBannerHolder calls this with the page's data cast to T.
 */
package com.jalvebex.miroro.widget.convenientbanner.listener

import android.view.View

/** Typed click on a banner page. */
interface OnBannerItemClickListener<T> {
    fun onItemClick(view: View?, data: T?)
}
