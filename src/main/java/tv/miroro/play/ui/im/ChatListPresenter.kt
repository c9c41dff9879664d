/*
 * Holds the conversation sessions for ConversationListFragment, read from the ImSessionManager
 * singleton, and pushes them to the held fragment. loadContacts picks by stored uid: missing or
 * empty clears the list and shows the empty state, otherwise the sessions are reloaded.
 */
package tv.miroro.play.ui.im

import com.jalvebex.chudian.common.base.ValueHolder
import com.jalvebex.chudian.common.service.DataProvider
import tv.miroro.athena.model.message.ChatSession
import tv.miroro.basis.router.Router
import tv.miroro.play.ui.im.conversation.ImSessionManager

class ChatListPresenter : ValueHolder<ConversationListFragment>() {
    var contacts: List<ChatSession>
        private set

    init {
        // Filled at construction so contacts is readable before any load, without notifying a
        // fragment.
        contacts = ImSessionManager.getInstance().conversationList
    }

    fun reloadContacts() {
        contacts = ImSessionManager.getInstance().conversationList
        value?.showConversations(contacts)
    }

    fun clearContacts() {
        contacts = ArrayList()
        value?.showEmptyState(contacts)
    }

    fun loadContacts() {
        val dataProvider = Router.getInstance().get(DataProvider::class.java)
        val uid = dataProvider?.getString("uid", "")
        // Covers both a missing DataProvider (null) and an absent uid ("").
        if (uid.isNullOrEmpty()) {
            clearContacts()
        } else {
            reloadContacts()
        }
    }
}
