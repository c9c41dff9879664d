/*
 * Callback receiving the clicked view and its item; both may be null.
 */
package tv.miroro.play.ui.playlist2

import android.view.View

interface ItemClickListener<T> {
    fun onItemClick(view: View?, item: T?)
}
