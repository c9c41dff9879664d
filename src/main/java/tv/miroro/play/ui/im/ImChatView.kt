/*
 * Lets the chat presenter update the screen without knowing its class. Paging results arrive as a
 * start position and a count, single rows by position, and order changes as a card or as a status
 * code.
 */
package tv.miroro.play.ui.im

import tv.miroro.play.data.bean.RemixBean

/**
 * The chat screen as ImChatPresenter drives it (MessageListFragment implements it).
 */
interface ImChatView {
    fun setTitle(title: String?)

    fun showOrderCard(bean: RemixBean)

    fun onLoadMoreComplete(start: Int, count: Int)

    fun notifyItemChangedAt(position: Int)

    fun updateOrderStatus(status: Int)
}
