/*
 * Screen for one chat conversation. onCreate reads the peer and order ids from the arguments and
 * builds an ImChatPresenter, onCreateView binds the presenter to this view, and onViewCreated
 * wires the header, message list, input menu, emoji and extend panels before loadConversation
 * pulls the first messages. The presenter calls back through the ImChatView methods (order card,
 * order status, load-more results, row changes, title), while RxBus Event and Payload messages
 * drive live updates. The fields scrollToBottom, newMessageCount and unreadScrollPosition are
 * shared scroll state that decides whether new messages auto-scroll or show a banner instead.
 * RxBus registration is tied to the view lifecycle (loadConversation to onDestroyView), and
 * currentTalkTo is tied to onCreate and onDestroy.
 */
package tv.miroro.play.ui.im

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import cn.finalteam.rxgalleryfinal.bean.MediaBean
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.service.DataProvider
import com.jalvebex.chudian.common.service.H5Service
import com.jalvebex.chudian.common.service.MineRouteService
import com.jalvebex.chudian.common.widget.AvatarPlaceholder
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import kotlinx.android.synthetic.main.play_fragment_message_list.*
import tv.miroro.athena.model.message.ChatMessage
import tv.miroro.athena.model.message.MessageConversation
import tv.miroro.athena.model.payload.Payload
import tv.miroro.athena.model.payload.TextPayload
import tv.miroro.athena.navigation.ChatNavigator
import tv.miroro.athena.ui.dialog.WordsCopyDialog
import tv.miroro.basis.router.Router
import tv.miroro.basis.rxjava.annotation.Subscribe
import tv.miroro.hermes.EmojiClickListener
import tv.miroro.hermes.EmojiManager
import tv.miroro.hermes.model.EmojiInfo
import tv.miroro.hermes.model.EmojiOptions
import tv.miroro.im.client.order.OrderInfo
import tv.miroro.im.core.ChatSessionCore
import tv.miroro.im.core.util.ImUtils
import tv.miroro.im.core.util.VoicePlayer
import tv.miroro.im.core.widget.LoadMoreHeader
import tv.miroro.im.core.widget.keyboardpanel.ChatExtenedMenu
import tv.miroro.im.core.widget.keyboardpanel.ChatPrimaryMenu
import tv.miroro.im.core.widget.keyboardpanel.MediaPicker
import tv.miroro.im.core.widget.keyboardpanel.VoiceRecorderView
import tv.miroro.internal.core.file.FileUtils
import tv.miroro.play.R
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.play.data.bean.RemixBean
import tv.miroro.play.data.event.Event
import tv.miroro.play.ui.im.adapter.MessageAdapter
import tv.miroro.play.ui.im.conversation.ImSessionManager
import tv.miroro.play.ui.order.BookOrderActivity
import tv.miroro.rxgalleryfinal.GalleryLauncher
import tv.miroro.rxgalleryfinal.callback.SingleMediaCallback
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.recyclerview.decoration.divider.DividerBuilder
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.KasLinearLayoutManager
import tv.miroro.zues.widget.fresco.FrescoThumbnailView
import tv.miroro.zues.widget.kpswitch.util.KeyboardPanelHandler
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil
import tv.miroro.zues.widget.kpswitch.util.PanelSwitchHelper
import tv.miroro.zues.widget.text.SpannableBuilder

/**
 * Implements ImChatView so the presenter can push order, status, paging and title updates back
 * into these views.
 */
class MessageListFragment : BaseFragment(), View.OnClickListener, ImChatView {

    /**
     * Built in onCreate; loadConversation and the scroll-to-bottom click dereference it with !!,
     * so they require onCreate to have run first.
     */
    private var presenter: ImChatPresenter? = null

    /**
     * Assigned in onViewCreated before the scroll listener that reads it is attached.
     */
    private lateinit var layoutManager: LinearLayoutManager

    private var messageAdapter: MessageAdapter? = null

    /**
     * Pull-to-refresh header; onLoadMoreComplete also uses its completion callback to delay the
     * scroll back after older messages are inserted.
     */
    private var loadMoreHeader: LoadMoreHeader? = null

    /**
     * Messages for this peer that arrived while the list was not following the bottom; added to in
     * onMessagesUpdated, shown on tvScrollBottom, and set back to 0 by resetScrollState.
     */
    private var newMessageCount: Int = 0

    /**
     * Receives keyboard show and hide changes from KeyboardUtil; nulled in onDestroy after the
     * handler is detached.
     */
    private var panelListener: KeyboardUtil.KeyboardShowingListener? = null

    /**
     * Returned by KeyboardUtil.attachPanel and handed back to detachKeyboardListener in onDestroy.
     */
    private var kpSwitchHandler: KeyboardPanelHandler? = null

    /**
     * Written only by panelListener; closePanels reads it to decide whether the soft keyboard must
     * be hidden.
     */
    private var keyboardShowing: Boolean = false

    private var fullScreen: Boolean = false

    private var paddingPx: Int = 0

    /**
     * menuTypes, menuTitles and menuIcons are parallel arrays read by the same index in
     * onViewCreated, so they must keep equal lengths; index 0 registers type 2 with the gallery
     * title and icon. The when in extendMenuListener handles the same two values, 1 and 2.
     */
    private val menuTypes = intArrayOf(2, 1)

    private val menuTitles: IntArray = intArrayOf(R.string.im_menu_item_gallery, R.string.im_menu_item_take_picture)

    private val menuIcons = intArrayOf(R.drawable.im_menu_item_photo_gallery, R.drawable.im_menu_item_take_picture)

    /**
     * Peer id from the "talkTo" argument; an empty string when absent. Also used to look up the
     * conversation name for the settings dialog.
     */
    private var talkTo: String = ""

    private var nickName: String = ""

    /**
     * True while the list should follow new messages to the bottom. Dragging the list or jumping
     * to unread sets it false, and resetScrollState sets it true again.
     */
    private var scrollToBottom = true

    /**
     * Adapter position of the first unread message the tvScrollTop banner jumps to, or -1 when no
     * jump is pending.
     */
    private var unreadScrollPosition = -1

    /**
     * Handles taps in the extend menu. Value 1 picks a single image through SingleMediaCallback,
     * and value 2 picks several and receives them as an ImageMultipleResultEvent. Both paths end
     * in sendImages; any other value does nothing.
     */
    private val extendMenuListener: ChatExtenedMenu.MenuClickListener =
            object : ChatExtenedMenu.MenuClickListener {
                override fun onItemClick(i: Int, view: View) {
                    when (i) {
                        1 -> MediaPicker.getInstance().selectSingleMedia(activity, object : SingleMediaCallback {
                            override fun provideActivity(): Activity {
                                // Casts the host activity to a non-null type, so the callback
                                // needs the fragment to still be attached when it runs.
                                return activity as Activity
                            }

                            override fun onError(errorMessage: String) {
                                ToastUtils.show(provideActivity(), errorMessage)
                            }

                            override fun onResult(uri: Uri?) {
                                if (uri != null) {
                                    // Resolves the returned content Uri to a file path; a null Uri
                                    // or an empty path drops the pick without any message.
                                    val picturePath = FileUtils.getPath(Router.application(), uri)
                                    if (!TextUtils.isEmpty(picturePath)) {
                                        // Wraps the single path in a one-element list so single
                                        // and multiple picks share sendImages.
                                        val list = ArrayList<MediaBean>()
                                        val bean = MediaBean()
                                        bean.originalPath = picturePath
                                        list.add(bean)
                                        sendImages(list)
                                    }
                                }
                            }

                            override fun onPreview(uri: Uri?) {
                            }

                            override fun onFailure() {
                                ToastUtils.show(provideActivity(), tv.miroro.athena.R.string.im_get_photo_failure)
                            }
                        })

                        2 -> MediaPicker.getInstance().selectMedia(activity, object : RxBusResultDisposable<ImageMultipleResultEvent>() {
                            override fun onEvent(imageMultipleResultEvent: ImageMultipleResultEvent) {
                                // An empty result list is ignored rather than sent.
                                if (!AppContext.isEmpty(imageMultipleResultEvent.result)) {
                                    sendImages(imageMultipleResultEvent.result)
                                }
                            }
                        })
                        else -> {
                        }
                    }
                }
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments become empty strings rather than null, and the presenter is built from
        // these values.
        talkTo = arguments?.getString("talkTo", "") ?: ""
        nickName = arguments?.getString("nickName", "") ?: ""
        val gamemateId = arguments?.getString("gamemateId", "") ?: ""
        val orderId = arguments?.getString("orderId", "") ?: ""
        presenter = ImChatPresenter(talkTo, gamemateId, orderId)
        // Published through the companion so other code can read which peer is open; cleared in
        // onDestroy.
        currentTalkTo = talkTo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.play_fragment_message_list, container, false)
        // Binds this view to the presenter; clearValue in onDestroyView undoes it.
        presenter?.setValue(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = context!!

        paddingPx = ResourceHelper.dpToPx(DEFAULT_PADDING_DP.toFloat())
        // header.
        ivBack.setOnClickListener(this)
        tvTitle.text = nickName
        ivSettings.setOnClickListener(this)

        // Pull-to-refresh is used to page in older messages (refreshOnPull), not to reload the
        // list.
        loadMoreHeader = LoadMoreHeader(context)
        ptrRefresh.headerView = loadMoreHeader
        ptrRefresh.addPtrUIHandler(loadMoreHeader)
        ptrRefresh.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                refreshOnPull()
            }
        })

        layoutManager = KasLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvMessageList.layoutManager = layoutManager
        messageAdapter = MessageAdapter(context)
        rvMessageList.adapter = messageAdapter
        // A transparent divider, so each item gap is empty space of height im_message_padding_top.
        rvMessageList.addItemDecoration(DividerBuilder(activity).color(android.R.color.transparent).normalize().height(R.dimen.im_message_padding_top).build())
        rvMessageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // At rest, first visible position plus visible child count reaching the item count
                // means the last row is shown; e.g. first 10 plus 5 children against 15 items
                // resets scroll state and hides the bottom banner.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = layoutManager.findFirstVisibleItemPosition() + layoutManager.childCount
                    if (position >= layoutManager.itemCount) {
                        resetScrollState()
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Any drag stops auto-follow. If the drag has reached the unread block, the
                    // pending jump is dropped; e.g. unread at 20 with first visible 18 clears it
                    // and hides tvScrollTop.
                    scrollToBottom = false
                    if (unreadScrollPosition >= 0) {
                        val position = layoutManager.findFirstVisibleItemPosition()
                        if (position <= unreadScrollPosition) {
                            unreadScrollPosition = -1
                            tvScrollTop?.visibility = View.GONE
                        }
                    }
                }
            }
        })

        chatPrimaryMenu.setChatPrimaryMenuListener(primaryMenuListener)
        // Whenever the soft keyboard appears, the primary menu is put back in emoji mode 1, the
        // same mode closePanels sets.
        panelListener = object : KeyboardUtil.KeyboardShowingListener {
            override fun onKeyboardShowing(showing: Boolean) {
                keyboardShowing = showing
                if (showing) {
                    chatPrimaryMenu?.setModeEmoji(1)
                }
            }
        }
        // Defaults to false when the argument is missing; attachPanel receives it along with the
        // panel and listener.
        fullScreen = arguments?.getBoolean(KEY_FULL_SCREEN) ?: false
        kpSwitchHandler = KeyboardUtil.attachPanel(activity, pannel, panelListener, fullScreen)
        // The emoji button toggles the shared panel. When it shows, the panel carries the emoji
        // menu and hides the extend menu; when it hides, only the button mode goes back to 1.
        PanelSwitchHelper.bind(pannel, chatPrimaryMenu.imojiButton,
                chatPrimaryMenu.focusView, object : PanelSwitchHelper.OnSwitchListener {
            override fun onSwitch(showing: Boolean) {
                if (chatPrimaryMenu != null) {
                    if (showing) {
                        chatPrimaryMenu.setModeEmoji(2)
                        emojiMenu.visibility = View.VISIBLE
                        extendMenu.visibility = View.GONE
                    } else {
                        chatPrimaryMenu.setModeEmoji(1)
                    }
                }
            }
        }
        )

        // The extended button uses the same panel. When it shows, the menu switches to keyboard
        // mode and the panel shows the extend menu instead of the emoji menu; hiding needs no
        // extra work here.
        PanelSwitchHelper.bind(pannel, chatPrimaryMenu.extendedButton,
                chatPrimaryMenu.focusView, object : PanelSwitchHelper.OnSwitchListener {
            override fun onSwitch(showing: Boolean) {
                if (chatPrimaryMenu == null) {
                    return
                }
                if (showing) {
                    chatPrimaryMenu.setModeKeyboard()
                    pannel.visibility = View.VISIBLE
                    emojiMenu.visibility = View.GONE
                    extendMenu.visibility = View.VISIBLE
                    chatPrimaryMenu.setModeEmoji(1)
                }
            }
        }
        )

        val options = EmojiOptions()
        options.showEmojiTab = true
        options.categoryId = "-1"
        emojiMenu.init(childFragmentManager, options, object : EmojiClickListener {
            override fun onEmojiClick(emoji: EmojiInfo) {
                if (chatPrimaryMenu != null) {
                    // Emoji of type "1" or "2" are sent at once as a message together with their
                    // EmojiManager string form; any other emoji is inserted into the input field
                    // instead.
                    if (!AppContext.isEmpty(emoji.mType) && (emoji.mType == "2" || emoji.mType == "1")) {
                        val message = EmojiManager.toEmojiString(emoji)
                        sendEmojiMessage(emoji.mEmojiStr, message)
                    } else {
                        EmojiManager.insertEmoji(chatPrimaryMenu.focusView, emoji, -1)
                    }
                }
            }
        }, null)

        // Registers one extend-menu entry per index of the three parallel arrays, all with the
        // same click listener.
        for (i in menuTypes.indices) {
            extendMenu.registerMenu(menuTypes[i], menuIcons[i], ResourceHelper.getString(menuTitles[i]), extendMenuListener)
        }

        tvScrollTop.setOnClickListener(this)
        tvScrollBottom.setOnClickListener(this)
        // The root view takes every touch it receives, so touches on empty areas are not passed
        // on.
        view.setOnTouchListener(ConsumeTouchListener)
        tvOrderDetail.setOnClickListener(this)
        // Runs last, so every view and listener above exists before the messages are shown.
        loadConversation()
    }

    private fun loadConversation() {
        // Registered here and unregistered in onDestroyView, so bus events only reach this
        // fragment while its views exist.
        RxBus.register(this)
        presenter?.setNotifyEnabled(true)
        presenter?.reloadConversation()
        // Shows whatever reloadConversation left in the presenter; it relies on the presenter
        // built in onCreate.
        showConversationHeader(presenter!!.conversation, presenter!!.messages)
    }

    override fun onResume() {
        // Asks the presenter for remix data on every resume, which can lead to showOrderCard being
        // called again.
        presenter?.loadRemixData()
        super.onResume()
    }

    override fun onDestroyView() {
        // Stops bus delivery first, then has the presenter delete the conversation, turn
        // notification off and unbind the view, and finally sets the session manager's notify
        // flags.
        RxBus.unregister(this)
        presenter?.deleteConversation()
        presenter?.setNotifyEnabled(false)
        presenter?.clearValue()
        ImSessionManager.getInstance().setNotifyFlags(true, false)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Releases player, keyboard listener and gallery resources and clears currentTalkTo; these
        // outlive the view, so they are freed only when the fragment is destroyed.
        VoicePlayer.release()
        KeyboardUtil.detachKeyboardListener(activity, kpSwitchHandler)
        kpSwitchHandler = null
        panelListener = null
        GalleryLauncher.release()
        currentTalkTo = null
        super.onDestroy()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Voice playback stops as soon as the fragment is no longer visible to the user.
        if (!isVisibleToUser) {
            stopVoicePlayback()
        }
    }

    @Subscribe
    fun onEvent(event: Event) {
        // Events that arrive while the activity is finishing are ignored. Only what == 5 is
        // handled: an OrderInfo in obj is passed to the presenter.
        if (!isActivityFinishing()) {
            when (event.what) {
                5 -> {
                    // as? gives null for any other object type, and then the event is dropped.
                    val orderInfo = event.obj as? OrderInfo?
                    if (orderInfo != null) {
                        presenter?.updateOrderState(orderInfo)
                    }
                }
                else -> {
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: Payload) {
        if (isActivityFinishing()) {
            return
        }
        // Types 1 and 2 open the copy dialog on the tapped TextView, with the "to" or the "from"
        // bubble backgrounds. When the user id is the signed-in user's own, no copy listener is
        // given. For others, onCopy calls ChatNavigator.openConversation with the text and that
        // id.
        when (event.type) {
            1 -> if (event is TextPayload) {
                val textView = event.data as? TextView?
                if (textView != null) {
                    val userId = event.text
                    val selfUser = ChatSessionCore.getInstance().selfConversation
                    if (selfUser != null && userId == selfUser.mId) {
                        WordsCopyDialog.show(textView, fragmentManager, ResourceHelper.getDrawable(R.drawable.im_message_bg_to_normal), ResourceHelper.getDrawable(R.drawable.im_message_bg_to_pressed))
                    } else {
                        WordsCopyDialog.show(textView, fragmentManager, ResourceHelper.getDrawable(R.drawable.im_message_bg_to_normal),
                                ResourceHelper.getDrawable(R.drawable.im_message_bg_to_pressed), object : WordsCopyDialog.OnCopyListener {
                            override fun onCopy() {
                                ChatNavigator.openConversation(activity, textView.text.toString(), userId)
                            }
                        })
                    }
                }
            }
            2 -> if (event is TextPayload) {
                val textView = event.data as? TextView?
                if (textView != null) {
                    val userId = event.text
                    val selfUser = ChatSessionCore.getInstance().selfConversation
                    if (selfUser != null && userId == selfUser.mId) {
                        WordsCopyDialog.show(textView, fragmentManager, ResourceHelper.getDrawable(R.drawable.im_message_bg_from_normal), ResourceHelper.getDrawable(R.drawable.im_message_bg_from_pressed))
                    } else {
                        WordsCopyDialog.show(textView, fragmentManager, ResourceHelper.getDrawable(R.drawable.im_message_bg_from_normal),
                                ResourceHelper.getDrawable(R.drawable.im_message_bg_from_pressed), object : WordsCopyDialog.OnCopyListener {
                            override fun onCopy() {
                                ChatNavigator.openConversation(activity, textView.text.toString(), userId)
                            }
                        })
                    }
                }
            }
            // Type 4 closes the host activity.
            4 -> {
                val activity = activity
                activity?.finish()
            }
            // Type 11 reloads the conversation and replaces the adapter's whole list, rather than
            // changing single rows.
            11 -> {
                presenter?.reloadConversation()
                messageAdapter?.let {
                    presenter?.messages?.let { messages -> it.setMessages(messages) }
                    it.notifyDataSetChanged()
                }
            }
            // Type 13 carries a map from peer id to new messages; a null map is let through, and
            // onMessagesUpdated ignores it.
            13 -> {
                if (event.data == null || event.data is Map<*, *>) {
                    onMessagesUpdated(event.data as Map<String, ArrayList<ChatMessage>>?)
                }
            }
            // Type 14 redraws every row; type 15 passes a string to presenter.updateMessageState;
            // type 16 redraws the row at the given position.
            14 -> messageAdapter?.notifyDataSetChanged()
            15 -> {
                if (event.data is String) {
                    presenter?.updateMessageState(event.data as? String)
                }
            }
            16 -> {
                val position = event.data as Int
                // Any exception from notifyItemChanged, for example for a position the adapter no
                // longer has, is swallowed.
                try {
                    messageAdapter?.notifyItemChanged(position)
                } catch (ignored: Exception) {
                }

            }
            else -> {
            }
        }
    }

    /**
     * Back is consumed only when closePanels actually closed the panel or keyboard, so otherwise
     * the host handles it. Delete is re-sent to the input field and consumed; without a menu or
     * field it returns false.
     */
    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return closePanels()
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            val chatPrimaryMenu = chatPrimaryMenu
            if (chatPrimaryMenu != null && chatPrimaryMenu.focusView != null) {
                chatPrimaryMenu.focusView.dispatchKeyEvent(event)
                return true
            }
        }
        return false
    }

    override fun onMotionEvent(event: MotionEvent): Boolean {
        // The && means closePanels runs only for touches judged outside the input, and the event
        // counts as consumed only if something closed.
        return isTouchOutsideInput(event) && closePanels()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                val activity = activity
                activity?.finish()
            }
            // Jumps to the first unread message once: follow mode turns off, the banner hides, and
            // the pending position is cleared.
            R.id.tvScrollTop -> if (unreadScrollPosition >= 0) {
                scrollToBottom = false
                tvScrollTop.visibility = View.GONE
                rvMessageList.smoothScrollToPosition(unreadScrollPosition)
                unreadScrollPosition = -1
            }
            // Turns follow mode back on and hides the banner before scrolling to the last message.
            R.id.tvScrollBottom -> {
                resetScrollState()
                val position = presenter!!.messages.size
                rvMessageList?.smoothScrollToPosition(position - 1)
            }
            R.id.ivSettings -> {
                // The conversation name may be null when ChatSessionCore does not know talkTo.
                val settingsDialog = ConversationSettingsDialog.newInstance(talkTo,
                        ChatSessionCore.getInstance().getConversation(talkTo)?.mName)
                settingsDialog.show(childFragmentManager, "conversationSettings")
            }
            R.id.tvOrderDetail -> {
                // Nothing happens without remix data. Type 2 opens the order detail through
                // MineRouteService. Any other type, null included, builds a ProductBean (price 0
                // when meta is missing) and starts BookOrderActivity only when H5Service is
                // registered and navigate returns true.
                val remix = presenter?.remix
                if (remix != null) {
                    if (remix.type != null && remix.type == 2) {
                        val mineRouteService = Router.getInstance().get(MineRouteService::class.java)
                        mineRouteService?.openOrderDetail(activity, remix.targetKey)
                    } else {
                        val productBean = ProductBean()
                        productBean.gamemateId = remix.targetKey
                        productBean.gameName = remix.name
                        productBean.cover = remix.cover
                        productBean.price = remix.meta?.price ?: 0L
                        productBean.unit = remix.meta?.unit
                        productBean.gamemate = remix.meta?.gamemate
                        val h5Service = Router.getInstance().get(H5Service::class.java)
                        if (h5Service != null) {
                            val allow = h5Service.navigate(context, null)
                            if (allow) {
                                val intent = Intent(context, BookOrderActivity::class.java)
                                intent.putExtra("bean", productBean)
                                context?.startActivity(intent)
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Does nothing for a null conversation. Otherwise it sets title and input mode, sets up the
     * unread jump, loads the list scrolled to the end, then asks the presenter to clear unread.
     */
    private fun showConversationHeader(conversation: MessageConversation?, list: List<ChatMessage>) {
        if (conversation != null) {
            val nickName = ImUtils.getConversationTitle(conversation)
            presenter?.refreshPeerInfo()
            tvTitle.text = nickName
            setKeyboardMode(ChatSessionCore.isSpecialConversation(conversation.name))
            resetScrollState()
            // conversation.priority is used as the unread count for the banner and the jump
            // position.
            val unread = conversation.priority
            // Only 15 or more unread show the jump banner. With 40 messages and 20 unread the jump
            // target is 20; with 50 unread it would be -10, clamped to 0.
            if (unread >= 15) {
                var position = list.size - unread
                if (position < 0) {
                    position = 0
                }
                unreadScrollPosition = position
                val format = context!!.getString(tv.miroro.athena.R.string.im_newmessage_notify)
                val text = String.format(format, unread)
                tvScrollTop?.text = text
                tvScrollTop?.visibility = View.VISIBLE
                val marqueeAnim = AnimationUtils.loadAnimation(context, R.anim.im_slide_in_right_anim)
                tvScrollTop?.startAnimation(marqueeAnim)
            } else {
                tvScrollTop?.visibility = View.GONE
            }
            messageAdapter?.setMessages(list)
            messageAdapter?.notifyDataSetChanged()
            // Skipped for an empty list, which would otherwise scroll to position -1.
            if (!list.isEmpty()) {
                rvMessageList.scrollToPosition(list.size - 1)
            }
            presenter?.clearUnread()
        }
    }

    /**
     * Fills the order card from the remix bean. Type 1 shows the post button in white, type 2 the
     * detail button in yellow, and any other type hides the button. For type 2 the status bar is
     * hidden, then shown again if meta has an order state.
     */
    override fun showOrderCard(bean: RemixBean) {
        val orderLayout = rlOrderDetail
        if (orderLayout != null) {
            orderLayout.visibility = View.VISIBLE
            val image = orderLayout.findViewById<FrescoThumbnailView>(R.id.ivOrderImage)
            image?.loadView(bean.cover, AvatarPlaceholder.placeholderRes())
            val orderTitle = orderLayout.findViewById<TextView>(R.id.tvOrderName)
            orderTitle?.text = bean.name
            val leftContent = bean.meta?.leftStr
            val rightContent = bean.meta?.rightStr
            val orderDesc = orderLayout.findViewById<TextView>(R.id.tvOrderDesc)
            // The description is hidden when both parts are empty. Otherwise it joins them with "
            // | ": "A" and "B" give "A | B", and only "B" gives " | B".
            if (TextUtils.isEmpty(leftContent) && TextUtils.isEmpty(rightContent)) {
                orderDesc?.visibility = View.GONE
            } else {
                orderDesc?.visibility = View.VISIBLE
                val builder = SpannableBuilder()
                if (!TextUtils.isEmpty(leftContent)) {
                    builder.append(leftContent)
                }
                if (!TextUtils.isEmpty(rightContent)) {
                    builder.append(" | ").append(rightContent)
                }
                orderLayout.findViewById<TextView>(R.id.tvOrderDesc)?.text = builder
            }
            if (bean.type != null && bean.type == 1) {
                val orderDetail = orderLayout.findViewById<TextView>(R.id.tvOrderDetail)
                orderDetail?.setText(R.string.play_im_order_post)
                orderDetail?.setBackgroundResource(R.drawable.play_conversation_btn_book_order)
                orderDetail?.setTextColor(ResourceHelper.getColor(R.color.play_white))
            } else if (bean.type != null && bean.type == 2) {
                val orderDetail = orderLayout.findViewById<TextView>(R.id.tvOrderDetail)
                orderDetail?.setText(R.string.play_im_order_detail)
                orderDetail?.setBackgroundResource(R.drawable.play_conversation_btn_order_detail)
                orderDetail?.setTextColor(ResourceHelper.getColor(R.color.cdc_yellow))
            } else {
                val orderDetail = orderLayout.findViewById<TextView>(R.id.tvOrderDetail)
                orderDetail?.visibility = View.GONE
            }
        }
        if (bean.type != null && bean.type == 2) {
            orderStatusView?.visibility = View.GONE
            val orderState = bean.meta?.orderState
            if (orderState != null) {
                updateOrderStatus(orderState)
            }
        }
        // While following the bottom, the list scrolls back to the last message after the card is
        // shown.
        if (scrollToBottom) {
            val count = presenter?.messages?.size ?: 0
            if (count > 0) {
                rvMessageList?.scrollToPosition(count - 1)
            }
        }
    }

    /**
     * Only when the status view exists. States 0, 1 and 2 select the step of the same index, 3 to
     * 6 all select step 3, and -3 to -1 hide the bar. Any other value leaves it as it was.
     */
    override fun updateOrderStatus(status: Int) {
        val orderStatus = orderStatusView
        if (orderStatus != null) {
            when (status) {
                0 -> {
                    orderStatus.visibility = View.VISIBLE
                    orderStatus.setSelectedPositon(0)
                }
                1 -> {
                    orderStatus.visibility = View.VISIBLE
                    orderStatus.setSelectedPositon(1)
                }
                2 -> {
                    orderStatus.visibility = View.VISIBLE
                    orderStatus.setSelectedPositon(2)
                }
                3, 4, 5, 6 -> {
                    orderStatus.visibility = View.VISIBLE
                    orderStatus.setSelectedPositon(3)
                }
                -3, -2, -1 -> orderStatus.visibility = View.GONE
                else -> {
                }
            }

        }
    }

    /**
     * Only messages for the current peer count. An empty or missing map, or a batch for another
     * peer, changes nothing; batches of 3 and then 2 raise newMessageCount to 5.
     */
    private fun onMessagesUpdated(map: Map<String, ArrayList<ChatMessage>>?) {
        if (null != map && !map.isEmpty()) {
            val toUserId = presenter?.talkTo ?: ""
            if (map.containsKey(toUserId)) {
                val messages = map[toUserId]
                if (!AppContext.isEmpty(messages)) {
                    newMessageCount += messages!!.size
                    refreshMessageList()
                }
            }
        }
    }

    /**
     * While following, the list jumps to the last message and the counter resets. Otherwise the
     * banner shows the running newMessageCount with a slide-in animation.
     */
    private fun refreshMessageList() {
        messageAdapter?.notifyDataSetChanged()
        if (scrollToBottom) {
            val count = presenter?.messages?.size ?: 0
            if (count > 0) {
                rvMessageList?.scrollToPosition(count - 1)
            }
            resetScrollState()

        } else if (tvScrollBottom != null) {
            tvScrollBottom.text = this@MessageListFragment.context?.getString(R.string.im_newmessage_notify, newMessageCount)
            tvScrollBottom?.visibility = View.VISIBLE
            val marqueeAnim = AnimationUtils.loadAnimation(this@MessageListFragment.context, tv.miroro.athena.R.anim.im_slide_in_right_anim)
            tvScrollBottom?.startAnimation(marqueeAnim)
        }
    }

    /**
     * Clears any earlier completion listener first. If DataProvider has no uid, the spinner is
     * stopped at once and no page is requested.
     */
    private fun refreshOnPull() {
        loadMoreHeader?.setNotifyComplete(null)
        val dataProvider = Router.getInstance().get(DataProvider::class.java)
        val uid = dataProvider?.getString("uid", "")
        if (TextUtils.isEmpty(uid)) {
            ptrRefresh?.refreshComplete()
            return
        }
        presenter?.loadMoreMessages()
    }

    /**
     * Presenter callback after a page load. A count of 0 shows a toast. With start 0 the list is
     * redrawn and scrolled to row count-1. Otherwise count rows are inserted at the top and, once
     * the header finishes, the list scrolls up by the header height.
     */
    override fun onLoadMoreComplete(start: Int, count: Int) {
        ptrRefresh?.refreshComplete()
        if (count == 0) {
            ToastUtils.show(R.string.im_load_more_empty)

        } else if (start == 0) {
            messageAdapter?.notifyDataSetChanged()
            rvMessageList?.scrollToPosition(count - 1)

        } else {
            messageAdapter?.notifyItemRangeInserted(0, count)
            loadMoreHeader?.setNotifyComplete(object : LoadMoreHeader.CompleteListener {
                override fun onComplete() {
                    if (!isActivityFinishing()) {
                        rvMessageList?.smoothScrollBy(0, -(ptrRefresh?.headerHeight ?: 0))
                    }
                }
            })
        }
    }

    /**
     * Only acts while something plays. After stopping, the current voice's mFileState is set to 0
     * and every row is redrawn.
     */
    private fun stopVoicePlayback() {
        if (VoicePlayer.getInstance().isPlaying) {
            VoicePlayer.getInstance().stop()
            val voiceBody = VoicePlayer.getInstance().currentVoice
            if (voiceBody != null) {
                voiceBody.mFileState = 0
                messageAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Resets scroll state so the list follows the outgoing message, and closes the panels before
     * sending; sendEmojiMessage uses the same order.
     */
    private fun sendImages(mediaBean: List<MediaBean>) {
        resetScrollState()
        closePanels()
        presenter?.sendImageMessages(mediaBean)
    }

    /**
     * Voice mode hides the panel and keyboard, and keyboard mode hides the panel and shows the
     * keyboard. Press-to-talk stops any playback before the recorder gets the touch. Typed text is
     * sent through sendEmojiMessage with no JSON.
     */
    private val primaryMenuListener: ChatPrimaryMenu.ChatPrimaryMenuListener = object : ChatPrimaryMenu.ChatPrimaryMenuListener {
        override fun onVoiceRequested() {
            pannel?.visibility = View.GONE
            KeyboardUtil.hideKeyboard(chatPrimaryMenu?.focusView)
        }

        override fun onKeyboardRequested() {
            pannel?.visibility = View.GONE
            KeyboardUtil.showKeyboard(chatPrimaryMenu?.focusView)
        }

        override fun onVoiceTouch(v: View, event: MotionEvent): Boolean {
            stopVoicePlayback()
            return voiceRecordView.onPressToSpeakBtnTouch(v, event, voiceRecordListener)
        }

        override fun onSend(content: String) {
            sendEmojiMessage(content, null)
        }
    }

    private val voiceRecordListener: VoiceRecorderView.RecordListener = object : VoiceRecorderView.RecordListener {
        override fun onRecordFinished(filePath: String, time: Int) {
            // Recordings are dropped when the activity is finishing or the path is empty.
            if (!isActivityFinishing() && !AppContext.isEmpty(filePath)) {
                presenter?.sendVoiceMessage(filePath, time)
            }
        }
    }

    override fun notifyItemChangedAt(position: Int) {
        messageAdapter?.notifyItemChanged(position)
    }

    /**
     * Restores follow mode and clears the pending count along with its banner; used before sends
     * and when the user reaches the bottom.
     */
    private fun resetScrollState() {
        scrollToBottom = true
        newMessageCount = 0
        tvScrollBottom?.visibility = View.GONE
    }

    /**
     * For conversations ChatSessionCore treats as special the whole input menu is hidden.
     * Otherwise the menu is shown in keyboard mode. In both cases the panel and keyboard start
     * hidden.
     */
    private fun setKeyboardMode(hintMode: Boolean) {
        if (hintMode) {
            chatPrimaryMenu.visibility = View.GONE
            pannel.visibility = View.GONE
            KeyboardUtil.hideKeyboard(chatPrimaryMenu.focusView)
        } else {
            chatPrimaryMenu.visibility = View.VISIBLE
            pannel.visibility = View.GONE
            chatPrimaryMenu.setModeKeyboard()
            KeyboardUtil.hideKeyboard(chatPrimaryMenu.focusView)
        }
    }

    /**
     * A touch whose y is at or above the editor's top, taken in window coordinates, counts as
     * outside. Without a menu it is never outside; without an editor it always is.
     */
    private fun isTouchOutsideInput(event: MotionEvent): Boolean {
        val chatPrimaryMenu = chatPrimaryMenu ?: return false
        val inputEditor = chatPrimaryMenu.focusView
        if (inputEditor != null) {
            val loc = intArrayOf(0, 0)
            inputEditor.getLocationInWindow(loc)
            return if (event.y > loc[1]) {
                false
            } else {
                true
            }
        }
        return true
    }

    /**
     * Returns true if it hid anything. A panel counts as open when VISIBLE or INVISIBLE, and the
     * keyboard when keyboardShowing is set; both cases put the emoji button back to mode 1.
     */
    private fun closePanels(): Boolean {
        var closed = false
        val pannel = pannel
        if (null != pannel) {
            if ((pannel.visibility == View.VISIBLE)
                    || (pannel.visibility == View.INVISIBLE)) {
                pannel.visibility = View.GONE
                chatPrimaryMenu.setModeEmoji(1)
                closed = true
            }
        }
        if (keyboardShowing) {
            KeyboardUtil.hideKeyboard(context as Activity)
            chatPrimaryMenu.setModeEmoji(1)
            closed = true
        }
        return closed
    }

    /**
     * Shared by emoji sends, which pass a JSON form, and typed text, which passes null.
     */
    private fun sendEmojiMessage(text: String?, json: String?) {
        resetScrollState()
        closePanels()
        presenter?.sendTextMessage(text, json)
    }

    override fun setTitle(title: String?) {
        tvTitle?.text = title
    }

    companion object {

        /**
         * Readable from anywhere but set only inside this class, in onCreate and onDestroy.
         */
        var currentTalkTo: String? = null
            private set

        private const val DEFAULT_PADDING_DP = 5

        private const val KEY_FULL_SCREEN = "fullScreen"

        /**
         * The argument keys here must match those read in onCreate and onViewCreated; avatar is
         * stored alongside them.
         */
        fun newInstance(talkTo: String?, nickname: String?, avatar: String?, gamemateId: String?, orderId: String?, isFullScreen: Boolean): MessageListFragment {
            val fragment = MessageListFragment()
            val args = Bundle()
            args.putString("talkTo", talkTo)
            args.putString("nickName", nickname)
            args.putString("avatar", avatar)
            args.putString("gamemateId", gamemateId)
            args.putString("orderId", orderId)
            args.putBoolean(KEY_FULL_SCREEN, isFullScreen)
            fragment.arguments = args
            return fragment
        }
    }
}
