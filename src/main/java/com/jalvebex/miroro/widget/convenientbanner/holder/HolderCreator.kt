/*
 * ConvenientBanner inflates getLayoutId() into the pager, then hands the view to createHolder.
 */
package com.jalvebex.miroro.widget.convenientbanner.holder

import android.view.View

/** Makes the pages of a ConvenientBanner: the page layout and its holder. */
interface HolderCreator<T> {
    fun getLayoutId(): Int
    fun createHolder(itemView: View): Holder<T>
}

/**
 * Both aliases name the same interface, so either name compiles.
 */
typealias CBViewHolderCreator<T> = HolderCreator<T>

typealias BannerHolderCreator<T> = HolderCreator<T>
