/*
 * Keeps one in-memory list of play conversations for the signed-in user, loaded lazily from
 * PlayDbManager and guarded by this object's monitor. The IM core calls onMessagesLoaded, which
 * sorts chat and order messages into a map keyed by conversation id and passes it to
 * onGroupedMessagesLoaded. That method merges new messages, counts unread ones, saves them and
 * announces the change. Screens read conversationList and getConversation, and change counts or
 * history through updateConversation, removeIfEmpty and clearHistory. Every RxBus post goes
 * through announce, so listeners always run on the main thread.
 */
package tv.miroro.play.ui.im.conversation

import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.util.ArrayMap
import com.jalvebex.chudian.bootstrap.RedDotManager
import com.jalvebex.chudian.common.service.DataProvider
import com.jalvebex.chudian.common.service.H5Service
import tv.miroro.athena.model.message.ChatMessage
import tv.miroro.athena.model.message.ChatSession
import tv.miroro.athena.model.message.ChatUser
import tv.miroro.athena.model.message.MessageConversation
import tv.miroro.athena.model.payload.Payload
import tv.miroro.basis.router.Router
import tv.miroro.im.client.message.ImMessage
import tv.miroro.im.client.message.category.chat.ImUserAudioChatMessage
import tv.miroro.im.client.message.category.chat.ImUserImageChatMessage
import tv.miroro.im.client.message.category.chat.ImUserTextChatMessage
import tv.miroro.im.client.message.category.gamemate.notify.ImGamemateSystemNotifyMessage
import tv.miroro.im.client.message.category.gamemate.order.ImGamemateOrderNotifyMessage
import tv.miroro.im.core.ChatSessionCore
import tv.miroro.im.core.bridge.listener.ImUpdateListener
import tv.miroro.im.core.util.ImUtils
import tv.miroro.play.data.event.Event
import tv.miroro.play.ui.order.AgreeOrderDialog
import tv.miroro.play.ui.order.NewOrderDialog
import tv.miroro.zues.event.RxBus

/**
 * The play chats of the signed-in user: the conversation list kept in memory and in the chat
 * database (PlayDbManager, group "play"), fed by the IM core as its chat store. New messages are
 * added to their conversation (priority counts the unread ones), saved, and announced on RxBus as
 * Payload(13, messages by conversation id); a changed list as Payload(11). Unread news light the
 * Messages tab's dot (RedDotManager, Payload(17)).
 */
class ImSessionManager private constructor() : ImUpdateListener {

    companion object {
        /**
         * Stored as the parent group of every conversation made here, and passed when loading or
         * deleting conversations.
         */
        private const val GROUP = "play"

        /** Messages of a conversation kept in memory when it is loaded. */
        private const val LOAD_SIZE = 15

        /**
         * Double-checked creation: volatile makes a finished instance visible to other threads,
         * and the lock stops two threads from each making one.
         */
        @Volatile
        private var instance: ImSessionManager? = null

        @JvmStatic
        fun getInstance(): ImSessionManager = instance ?: synchronized(ImSessionManager::class.java) {
            instance ?: ImSessionManager().also { instance = it }
        }
    }

    /**
     * Read and changed only under this object's lock. conversationList hands out sorted copies
     * rather than this list.
     */
    private val sessions = ArrayList<ChatSession>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Empty means nobody is signed in; nothing is loaded, saved or merged in that state.
     */
    private var uid: String = ""
    private var loaded = false
    private var notifyInChat = true
    private var notifyStrangers = false

    /**
     * Gives empty text when DataProvider is not registered or has no uid.
     */
    private fun signedInUid(): String =
            Router.getInstance().get(DataProvider::class.java)?.getString("uid", "") ?: ""

    /** Loads the user's conversations once; a change of user drops the previous user's list. */
    @Synchronized
    private fun ensureLoaded() {
        val current = signedInUid()
        // For example, with user a loaded and b now signed in, a's list is dropped and b's is
        // read. When the uid becomes empty, the list is dropped and nothing is read.
        if (current != uid) {
            sessions.clear()
            uid = current
            loaded = false
        }
        if (!loaded && uid.isNotEmpty()) {
            sessions.addAll(PlayDbManager.getInstance().getConversations(uid, GROUP, LOAD_SIZE))
            loaded = true
        }
    }

    /** The conversations, the latest message first. */
    val conversationList: List<ChatSession>
        @Synchronized get() {
            ensureLoaded()
            // Sorts into a new list, newest lastTime first. Callers get a snapshot that later
            // changes do not touch.
            return sessions.sortedByDescending { it.lastTime }
        }

    /** The conversation with talkTo, made (unsaved, without unread messages) when there is none. */
    @Synchronized
    fun getConversation(talkTo: String): MessageConversation {
        ensureLoaded()
        // Only MessageConversation entries match; other ChatSession kinds with the same id are
        // passed over.
        val found = sessions.firstOrNull { it is MessageConversation && it.mId == talkTo } as MessageConversation?
        if (found != null) {
            return found
        }
        // The new conversation lives in memory only. updateConversation saves it once it has
        // messages, and removeIfEmpty drops it if it never gets any.
        val conversation = MessageConversation(talkTo)
        conversation.mId = talkTo
        conversation.mParentGroup = GROUP
        conversation.unreadCount = 0
        copyPeer(conversation, ChatSessionCore.getInstance().getConversation(talkTo))
        sessions.add(conversation)
        return conversation
    }

    /**
     * Peer fields as this module stores them (see PlayDbManager / ImChatPresenter.refreshPeerInfo):
     * avatar holds the name, lastText the picture and subtitle the gender.
     */
    private fun copyPeer(conversation: MessageConversation, peer: ChatUser?) {
        if (peer == null) return
        // Only non-empty peer values overwrite, so a profile with a blank name keeps the stored
        // name.
        if (!peer.mName.isNullOrEmpty()) conversation.avatar = peer.mName
        if (!peer.mImage.isNullOrEmpty()) conversation.lastText = peer.mImage
        if (!peer.mGender.isNullOrEmpty()) conversation.subtitle = peer.mGender
    }

    /** Changes the unread count by delta (never below 0) and saves the conversation. */
    @Synchronized
    fun updateConversation(conversation: MessageConversation, delta: Int) {
        // For example, priority 3 with delta -5 gives 0, not -2. unreadCount always mirrors
        // priority afterwards.
        conversation.priority = Math.max(0, conversation.priority + delta)
        conversation.unreadCount = conversation.priority
        // Nothing is saved when there is no user or the conversation has no messages, which
        // matches removeIfEmpty deleting empty ones.
        if (uid.isNotEmpty() && conversation.messages.isNotEmpty()) {
            PlayDbManager.getInstance().saveAll(uid, listOf(conversation), null, null)
        }
        announce(Payload(11, null))
    }

    /** Drops a conversation that holds no message (a chat opened and left without writing). */
    @Synchronized
    fun removeIfEmpty(conversation: MessageConversation) {
        // A conversation with messages is kept. The database row is deleted only when both the
        // user and the id are known.
        if (conversation.messages.isEmpty()) {
            sessions.remove(conversation)
            if (uid.isNotEmpty() && !conversation.mId.isNullOrEmpty()) {
                PlayDbManager.getInstance().deleteConversation(uid, GROUP, conversation.mId)
            }
        }
    }

    /** inChat: announce messages of the open chat; strangers: count messages of unknown peers. */
    fun setNotifyFlags(inChat: Boolean, strangers: Boolean) {
        notifyInChat = inChat
        notifyStrangers = strangers
    }

    /** Forgets every chat of the user, in memory and in the database. */
    @Synchronized
    fun logout(uid: String) {
        // Deletes the tables of whatever uid is given, but clears memory only when it is the
        // current user. loaded stays true, so the cleared list is not reread until the uid
        // changes.
        if (uid.isEmpty()) return
        PlayDbManager.getInstance().deleteUserTables(uid)
        if (uid == this.uid) {
            sessions.clear()
        }
        announce(Payload(11, null))
    }

    /** Makes uid the user whose chats are kept (a new sign-in reloads the list). */
    @Synchronized
    fun setUid(uid: String) {
        // Setting the same uid keeps the list. A new uid clears it, and the next read loads from
        // the database.
        if (uid != this.uid) {
            sessions.clear()
            this.uid = uid
            loaded = false
        }
    }

    /** Deletes the history of the chat with talkTo; the conversation stays, empty. */
    @Synchronized
    fun clearHistory(talkTo: String?) {
        if (talkTo.isNullOrEmpty()) return
        ensureLoaded()
        // Drops the stored messages first. The conversation in memory is then emptied, its unread
        // count is reset, and screens are told the list changed.
        PlayDbManager.getInstance().dropTable(uid, talkTo)
        val conversation = sessions.firstOrNull { it.mId == talkTo } as? MessageConversation
        if (conversation != null) {
            conversation.messages.clear()
            conversation.lastMessage = null
            conversation.priority = 0
            conversation.unreadCount = 0
        }
        announce(Payload(11, null))
    }

    override fun onStart() {}

    override fun onFinish() {}

    override fun onUserUpdated(newConver: ChatUser?) {
        // Updates only a conversation already in memory; nothing is loaded or made for an unknown
        // id.
        if (newConver == null || newConver.mId.isNullOrEmpty()) return
        synchronized(this) {
            (sessions.firstOrNull { it.mId == newConver.mId } as? MessageConversation)?.let { copyPeer(it, newConver) }
        }
    }

    override fun onRoomUpdated(newConver: ChatMessage?) {}

    /** Chat messages from the IM connection, the user's own sent ones included. */
    override fun onMessagesLoaded(newMessages: List<ImMessage>?) {
        if (newMessages.isNullOrEmpty()) return
        val byConversation = HashMap<String, ArrayList<ChatMessage>>()
        for (message in newMessages) {
            // System notices only light the dot. Text, audio and image messages go to
            // ChatSessionCore's converters along with the map. The exception is an image for which
            // ImUtils.updateSelfUserInfo returns true; it goes to imageSent instead.
            when (message) {
                is ImGamemateSystemNotifyMessage -> if (message.unreadCount > 0) lightDot()
                is ImUserTextChatMessage -> ChatSessionCore.convertTextMessage(message, byConversation)
                is ImUserAudioChatMessage -> ChatSessionCore.convertAudioMessage(message, byConversation)
                is ImUserImageChatMessage -> if (ImUtils.updateSelfUserInfo(message)) imageSent(message) else ChatSessionCore.convertImageMessage(message, byConversation)
                is ImGamemateOrderNotifyMessage -> {
                    val chat = ChatMessage.createPlayMsg(message)
                    ChatSessionCore.addToConversation(byConversation, chat)
                    val order = message.orderInfo
                    // Listeners hear of every order state change, whether or not a dialog follows.
                    if (order != null) announce(Event(Event.ORDER_STATUS_CHANGED, order))
                    // The dialog appears only for the dialog style and only when the message's
                    // user is not the signed-in user. It is posted to the main handler because it
                    // shows UI.
                    if (order != null && message.style == ImGamemateOrderNotifyMessage.TYPE_DIALOG && message.user.uid.toString() != signedInUid()) {
                        mainHandler.post { showOrderDialog(chat, order.state) }
                    }
                }
            }
        }
        // Everything converted here joins the same merge path that the IM core uses for grouped
        // deliveries.
        onGroupedMessagesLoaded(byConversation)
    }

    override fun onGroupedMessagesLoaded(mergedMessages: Map<String, ArrayList<ChatMessage>>?) {
        if (mergedMessages.isNullOrEmpty()) return
        val toSave = ArrayMap<String, List<ChatMessage>>()
        val changed = ArrayList<ChatSession>()
        var news = false
        // Merging and saving share one lock; the announcements after it run without holding the
        // lock.
        synchronized(this) {
            ensureLoaded()
            // With no signed-in user, the batch is dropped: nothing is merged, saved or announced.
            if (uid.isEmpty()) return
            for ((cid, list) in mergedMessages) {
                // getConversation makes and adds a conversation for an unknown id, so a message
                // from a new peer opens a new chat.
                val conversation = getConversation(cid)
                var unread = 0
                for (m in list) {
                    // Skips a message already held with the same id, but only for ids 0 or above;
                    // a message with a negative id is always added. For example, ids 5 and 6
                    // arriving while 5 is held add only 6.
                    if (conversation.messages.any { it.mMsgId == m.mMsgId && m.mMsgId >= 0 }) continue
                    conversation.addMessage(m)
                    // Messages without a sender, or from someone else, count as unread. Three new
                    // messages, one of them the user's own, raise priority by 2.
                    if (m.mFrom == null || m.mFrom.mId != uid) unread++
                }
                // Peer details come from the latest message in the batch that someone else sent.
                // If every message is the user's own, nothing changes.
                copyPeer(conversation, list.lastOrNull { it.mFrom != null && it.mFrom.mId != uid }?.mFrom as? ChatUser)
                conversation.priority += unread
                news = news || unread > 0
                conversation.unreadCount = conversation.priority
                // The incoming list is kept as given, under its conversation id, for saveAll.
                toSave[cid] = list
                changed.add(conversation)
            }
            PlayDbManager.getInstance().saveAll(uid, changed, toSave, null)
        }
        // The payload carries a copy of the incoming map, so listeners never share the caller's
        // map. Type 13 is posted before 11.
        announce(Payload(13, HashMap(mergedMessages)))
        announce(Payload(11, null))
        // The dot is lit only when some conversation gained an unread message.
        if (news) lightDot()
    }

    private fun lightDot() {
        RedDotManager.setRedDot(RedDotManager.TAB_MESSAGE, true)
        announce(Payload(17, null))
    }

    /** The server's copy of an own picture completes the one this chat sent (same local id), in memory and saved. */
    private fun imageSent(message: ImUserImageChatMessage) {
        // Without a local id there is nothing to match, so the message is neither saved nor
        // matched.
        if (message.extraInfo.isNullOrEmpty()) return
        val cid = message.toUid.toString()
        val sent = synchronized(this) {
            val saved = ArrayMap<String, List<ChatMessage>>()
            saved[cid] = listOf(ChatMessage.createImageSendMessage(message))
            PlayDbManager.getInstance().saveAll(uid, null, null, saved)
            // Finds the message this device sent by the local id carried in extraInfo; when none
            // matches, the method returns here.
            getConversation(cid).messages.firstOrNull { it.mLocalId == message.extraInfo }
        } ?: return
        // The status update touches views, so it runs on the main thread after the lock is
        // released.
        mainHandler.post { ImUtils.updateUserImageMsgStatus(sent, message, 0) }
    }

    /** A new order (state 0, to the gamemate) or a start-now request (to the buyer) opens its dialog over the screen in front. */
    private fun showOrderDialog(chat: ChatMessage, state: Int) {
        // A FragmentActivity must be in front to host the dialog; when there is none, or the front
        // activity is another kind, nothing is shown.
        val front = Router.getInstance().get(H5Service::class.java)?.currentActivity() as? FragmentActivity ?: return
        (if (state == 0) NewOrderDialog.newInstance(chat) else AgreeOrderDialog.newInstance(chat)).show(front.supportFragmentManager, "orderNotice")
    }

    /** Posts on the main thread, where the screens listen. */
    private fun announce(event: Any) {
        // On the main thread the event is posted at once. From other threads it is queued on the
        // main handler, which keeps the order of posts from one thread, such as 13 before 11.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            RxBus.post(event)
        } else {
            mainHandler.post { RxBus.post(event) }
        }
    }
}
