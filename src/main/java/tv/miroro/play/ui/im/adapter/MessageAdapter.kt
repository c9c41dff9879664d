/*
 * Turns a list of chat messages into RecyclerView rows. getItemViewType maps each message's type
 * and direction to one of the row constants. onCreateViewHolder builds the matching BaseMessageRow
 * view for that constant, and onBindViewHolder passes the message, its position and this adapter
 * to the row. The list lives in one nullable field set by setMessages. getItemCount treats a
 * missing list as empty, while the item and getMessages lookups force it non-null.
 */
package tv.miroro.play.ui.im.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import tv.miroro.athena.model.message.ChatMessage
import tv.miroro.im.core.widget.message.BaseMessageRow
import tv.miroro.im.core.widget.message.EmojiMessageRow
import tv.miroro.im.core.widget.message.ImageMessageRow
import tv.miroro.im.core.widget.message.TextMessageRow
import tv.miroro.im.core.widget.message.VoiceMessageRow
import tv.miroro.play.ui.im.message.PlayMessageRow

/**
 * Shows a list of chat messages, one message row per item.
 */

class MessageAdapter(private val context: Context) : BaseMessageRow.MessageAdapter<MessageAdapter.MessageViewHolder>() {

    /**
     * Null until setMessages runs. After that it holds the caller's list reference as given.
     */
    private var messages: List<ChatMessage>? = null

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Any message type outside these cases yields -1. createRow has no row for -1, so
     * onCreateViewHolder would throw on its non-null assertion.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messages!![position]
        val messageType = message.mMsgType
        val msgDirect = message.mMsgDirect
        // a direction of 1 selects the first row type of each pair
        when (messageType) {
            6 -> return if (msgDirect == 1) ROW_ROOM_INVITATION_SEND else ROW_ROOM_INVITATION_RECEIVE
            1 -> return if (msgDirect == 1) ROW_TEXT_SEND else ROW_TEXT_RECEIVE
            4 -> return if (msgDirect == 1) ROW_IMAGE_SEND else ROW_IMAGE_RECEIVE
            2 -> return if (msgDirect == 1) ROW_EMOJI_SEND else ROW_EMOJI_RECEIVE
            3 -> return if (msgDirect == 1) ROW_VOICE_SEND else ROW_VOICE_RECEIVE
            // Type 5 ignores direction, so sent and received messages share the single ROW_SYSTEM
            // row.
            5 -> return ROW_SYSTEM
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): MessageViewHolder {
        // The row view is the holder's itemView. It receives the type constant, so one row class
        // serves both directions.
        val view: BaseMessageRow = createRow(type)!!
        return MessageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (messages == null) 0 else messages!!.size
    }

    fun setMessages(list: List<ChatMessage>) {
        this.messages = list
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // The cast holds because every holder is built by onCreateViewHolder from a
        // BaseMessageRow.
        val message = messages!![position]
        (holder.itemView as BaseMessageRow).bindView(message, position, this)
    }

    /**
     * Bounds-checked lookup. For example, position 5 in a five-message list returns null instead
     * of throwing.
     */
    override fun getMessage(position: Int): ChatMessage? {
        return if (messages != null && position >= 0 && position < messages!!.size) messages!![position] else null
    }

    /**
     * indexOf compares with equals and returns -1 when the message is absent.
     */
    override fun findPosition(message: ChatMessage?): Int {
        return if (messages != null && message != null) messages!!.indexOf(message) else -1
    }

    /**
     * Throws if setMessages has never been called.
     */
    override fun getMessages(): List<ChatMessage> {
        return messages!!
    }

    private fun createRow(type: Int): BaseMessageRow? {
        when (type) {
            ROW_ROOM_INVITATION_RECEIVE, ROW_ROOM_INVITATION_SEND -> return PlayMessageRow(context, type)
            ROW_TEXT_RECEIVE, ROW_TEXT_SEND -> return TextMessageRow(context, type)
            ROW_IMAGE_SEND, ROW_IMAGE_RECEIVE -> return ImageMessageRow(context, type)
            ROW_EMOJI_SEND, ROW_EMOJI_RECEIVE -> return EmojiMessageRow(context, type)
            ROW_VOICE_SEND, ROW_VOICE_RECEIVE -> return VoiceMessageRow(context, type)
            // System rows reuse TextMessageRow, telling it apart only by the ROW_SYSTEM constant.
            ROW_SYSTEM -> return TextMessageRow(context, type)
        }
        return null
    }

    /**
     * The values must stay distinct, because RecyclerView recycles views per view type.
     */
    companion object {
        private const val ROW_TEXT_SEND = 1
        private const val ROW_TEXT_RECEIVE = 2
        private const val ROW_EMOJI_SEND = 3
        private const val ROW_EMOJI_RECEIVE = 4
        private const val ROW_VOICE_SEND = 5
        private const val ROW_VOICE_RECEIVE = 6
        private const val ROW_SYSTEM = 7
        private const val ROW_IMAGE_SEND = 8
        private const val ROW_IMAGE_RECEIVE = 9
        private const val ROW_ROOM_INVITATION_SEND = 10
        private const val ROW_ROOM_INVITATION_RECEIVE = 11
    }
}
