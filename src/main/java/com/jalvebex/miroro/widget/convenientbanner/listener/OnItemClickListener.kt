/*
 * The untyped form Holder calls; item is whatever data the page last stored.
 */
package com.jalvebex.miroro.widget.convenientbanner.listener

import android.view.View

/** Click on a view of a banner page; item is the page's data. */
interface OnItemClickListener {
    fun onClick(v: View?, item: Any?)
}
