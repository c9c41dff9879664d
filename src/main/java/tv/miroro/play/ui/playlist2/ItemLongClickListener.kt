/*
 * Long-press callback taking position and item; its Boolean becomes Android's consumed flag.
 */
package tv.miroro.play.ui.playlist2

interface ItemLongClickListener<in T> {
    fun onItemLongClick(position: Int, item: T?): Boolean
}
