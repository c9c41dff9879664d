/*
 * Shows the play chat list. A RecyclerView is filled from the ChatSession list handed to
 * showConversations, and the presenter reloads it on resume and whenever an RxBus Payload of type
 * 11 or 13 arrives. Names and pictures prefer the IM core's live profile and fall back to the
 * fields ImSessionManager stores on each session. Settings, system messages and single chats open
 * through MineRouteService, which is looked up from Router at click time. Bus registration and the
 * presenter link both last from onViewCreated until onDestroyView.
 */
package tv.miroro.play.ui.im

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import tv.miroro.athena.model.message.ChatSession
import tv.miroro.athena.model.payload.Payload
import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.im.core.ChatSessionCore
import tv.miroro.im.core.util.ImUtils
import tv.miroro.play.R
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.widget.fresco.FrescoSizes
import tv.miroro.zues.widget.fresco.FrescoThumbnailView

/**
 * The Messages tab: the play chats with their last message and unread count, entries to the system
 * messages and the IM settings. Tapping a chat opens it; the list follows ImSessionManager.
 */
class ConversationListFragment : BaseFragment() {

    /**
     * Linked to this fragment in onViewCreated with setValue and unlinked in onDestroyView with
     * clearValue.
     */
    private val presenter = ChatListPresenter()
    /**
     * The rows the adapter shows. showConversations replaces the whole content, so no row from an
     * older load stays.
     */
    private val sessions = ArrayList<ChatSession>()
    private var adapter: ConversationAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.play_fragment_conversation_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = ConversationAdapter()
        recyclerView.adapter = adapter
        // Both buttons look up MineRouteService when clicked; when no service is registered, the
        // click does nothing.
        view.findViewById<View>(R.id.ivSettings).setOnClickListener {
            Router.getInstance().get(MineRouteService::class.java)?.openPageOne(activity)
        }
        view.findViewById<View>(R.id.rlSystemMsg).setOnClickListener {
            Router.getInstance().get(MineRouteService::class.java)?.openPageFour(activity)
        }
        presenter.setValue(this)
        // Paired with unregister in onDestroyView, so bus events reach this fragment only while
        // its view exists.
        RxBus.register(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up changes made while another screen, such as an opened
        // chat, was in front.
        presenter.loadContacts()
    }

    override fun onDestroyView() {
        // Unregisters before unlinking the presenter, so no bus event can start a load after the
        // presenter is cleared.
        RxBus.unregister(this)
        presenter.clearValue()
        super.onDestroyView()
    }

    /** Conversations changed or new messages came in. */
    @Subscribe
    fun onEvent(event: Payload) {
        // Types 11 and 13 are what ImSessionManager posts for a changed list and for new messages;
        // other payload types are ignored. The load is skipped when the activity is closing or the
        // view is gone.
        if (event.type == 11 || event.type == 13) {
            if (!isActivityFinishing() && view != null) presenter.loadContacts()
        }
    }

    fun showConversations(list: List<ChatSession>) {
        sessions.clear()
        sessions.addAll(list)
        // A full refresh, because the whole list was replaced.
        adapter?.notifyDataSetChanged()
        val emptyView = view?.findViewById<EmptyLoadingView>(R.id.emptyView)
        // The empty view is shown only for an empty list; otherwise it is hidden so it cannot
        // cover the rows.
        if (sessions.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
            emptyView?.showView(6)
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    fun showEmptyState(list: List<ChatSession>) {
        showConversations(list)
    }

    /** The peer's name: the IM profile, else the one stored with the chat, else the id. */
    private fun nameOf(session: ChatSession): String {
        // ImSessionManager stores the peer's name in avatar, so the order is: live IM name, then
        // stored name, then the id. For example, with no profile and an empty avatar, a session
        // with id 42 shows 42.
        val peer = ChatSessionCore.getInstance().getConversation(session.mId)
        return peer?.mName?.takeIf { it.isNotEmpty() } ?: session.avatar?.takeIf { it.isNotEmpty() } ?: session.mId ?: ""
    }

    /**
     * Same order for the picture: lastText holds the stored picture here and is used when the IM
     * core has none.
     */
    private fun imageOf(session: ChatSession): String? =
            ChatSessionCore.getInstance().getConversation(session.mId)?.mImage?.takeIf { it.isNotEmpty() } ?: session.lastText

    private inner class ConversationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = sessions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.play_item_conversation, parent, false)
            return object : RecyclerView.ViewHolder(itemView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val session = sessions[position]
            val itemView = holder.itemView
            val name = nameOf(session)
            val image = imageOf(session)
            // subtitle holds the peer's gender, which picks the placeholder shown before, or
            // instead of, the picture.
            itemView.findViewById<FrescoThumbnailView>(R.id.ftvAvatar).loadView(image, AvatarPlaceholder.forGender(session.subtitle),
                    FrescoSizes.FrescoDefaults.THUMB_SIZE, FrescoSizes.FrescoDefaults.THUMB_SIZE)
            itemView.findViewById<TextView>(R.id.tvName).text = name
            itemView.findViewById<TextView>(R.id.tvContent).text = session.getDisplayText(false)
            val lastTime = session.lastTime
            // A lastTime of 0 or less means there is no message time, so the field shows blank.
            itemView.findViewById<TextView>(R.id.tvTime).text = if (lastTime > 0) ImUtils.formatChatTime(lastTime, false) else ""
            val unread = itemView.findViewById<TextView>(R.id.tvUnread)
            // priority is the unread count here. 0 hides the badge, 5 shows 5, and 150 shows 99+.
            unread.visibility = if (session.priority > 0) View.VISIBLE else View.GONE
            unread.text = if (session.priority > 99) "99+" else session.priority.toString()
            itemView.setOnClickListener {
                // Passes the name and picture already worked out for the row, so the chat opens
                // with what the list showed.
                Router.getInstance().get(MineRouteService::class.java)?.startConversation(it.context, session.mId, name, image, session.subtitle, null, null)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ConversationListFragment = ConversationListFragment()
    }
}
