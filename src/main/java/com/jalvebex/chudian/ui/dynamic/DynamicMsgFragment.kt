/*
 * Shows the user's timeline messages as a list with pull-to-refresh, load-more and an inline reply
 * bar. Loading and paging are done by DynamicMsgPresent, which also owns the message list, the
 * paging cursor and the reply target. The presenter reports back through onEmptyEvent, setMessages
 * and onReplyResult. onViewCreated binds the presenter before the first load, and onDestroyView
 * calls clearValue after the view is gone. The flags refreshing and firstLoad are set before each
 * load, and they decide which loading UI the presenter's events switch on. Tapping a row's reply
 * button opens the bar, and the send key submits the text. The back key or a touch above the bar
 * closes it.
 */
package com.jalvebex.chudian.ui.dynamic

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import cn.com.chinatelecom.account.api.CtAuth
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.TimeLineMsgBean
import com.jalvebex.chudian.bootstrap.Navigator
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.BaseFragment
import com.jalvebex.chudian.common.widget.EmptyLoadingView
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.NumberFormatter
import tv.miroro.zues.utils.ToastUtils
import tv.miroro.zues.widget.adapterview.OnItemClickListener
import tv.miroro.zues.widget.adapterview.OnLoadMoreListener
import tv.miroro.zues.widget.adapterview.OnRetryListener
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.BaseRecyclerAdapter
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView
import tv.miroro.zues.widget.edittext.PastedEditText
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtil
import tv.miroro.zues.widget.text.SpannableBuilder

class DynamicMsgFragment : BaseFragment() {

    companion object {
        fun create(): DynamicMsgFragment {
            return DynamicMsgFragment()
        }
    }

    /**
     * Codes compared with bean.messageType in convert; typeNone and typeFollow both hide the
     * original-comment row, and only typeReply shows it.
     */
    val typeNone = 0
    val typeReply = 1
    val typeFollow = 2

    /**
     * True only while a pull-to-refresh is running; it keeps event 1 from showing the full-screen
     * loader and lets event 2 stop the refresh indicator.
     */
    var refreshing = false
    /**
     * Set for the initial load and for an empty-view reload, cleared by event 2; only while it is
     * true does event 1 swap the list for the loading view.
     */
    var firstLoad = false
    var replyEditText: PastedEditText? = null

    val mPresent by lazy { DynamicMsgPresent() }
    private var adapter: BaseRecyclerAdapter<TimeLineMsgBean>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_fragment_dynamic_msg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before startInitialLoad so the presenter's callbacks have a fragment to report
        // to.
        mPresent.setValue(this)
        // The edit field sits inside the botoomReply container, whose visibility is what
        // showReplyBar and hideReplyBar toggle.
        replyEditText = view!!.findViewById<View>(R.id.botoomReply).findViewById<PastedEditText>(R.id.edit)
        view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).setUpDefault()
        view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).setPullToRefreshEnabled(true)
        // A 15dp top padding with clipping turned off lets rows scroll through the padded area
        // instead of being cut at it.
        view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).setPadding(0, ResourceHelper.dpToPx(15f), 0, 0)
        view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).setClipToPadding(false)
        // Marks the load as a refresh, so event 1 keeps the list on screen and event 2 calls
        // completeRefresh.
        view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).setPullToRefreshListener(object : OnRetryListener {
            override fun onRetry() {
                refreshing = true
                mPresent.loadMessages(true)
            }
        })
        // Passing false keeps the presenter's breakpoint, so the next page is appended.
        view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).setLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                mPresent.loadMessages(false)
            }
        })
        // Setting firstLoad makes event 1 show the full-screen loading view again for this retry.
        view!!.findViewById<EmptyLoadingView>(R.id.emptyView).setReloadListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                firstLoad = true
                mPresent.loadMessages(true)
            }
        })
        // The adapter is built over mPresent.messages itself, so setMessages edits that same list
        // in place and then only needs notifyDataSetChanged.
        adapter = object : BaseRecyclerAdapter<TimeLineMsgBean>(mPresent.messages, R.layout.main_item_reply_msg_list_item, object : OnItemClickListener {
            override fun onChildClick(v: View, pos: Int) {
                val bean = mPresent.messages[pos]
                if (bean != null) {
                    if (v.id == R.id.tvReply) {
                        showReplyBar(bean)
                    } else if (v.id == R.id.rl_origin) {
                        // Opens the detail of the parent timeline item; the id passed is null when
                        // the message has no timeline.
                        Navigator.openDynamicDetail(context, false, bean.timeline?.id, null)
                    }
                }
            }
        }) {
            override fun convert(holder: BaseRecyclerAdapter.BaseViewHolder?, bean: TimeLineMsgBean?) {
                if (bean != null) {
                    holder?.loadImage(R.id.ivThumb, bean.fromUser.avatar, R.drawable.cdc_default_avatar, ResourceHelper.dpToPx(45f), ResourceHelper.dpToPx(45f))
                    val spannableBuilder = SpannableBuilder()
                    spannableBuilder.append(bean.fromUser.nickname + "")
                    // gender icon after the nickname
                    if (bean.fromUser.gender == "female") {
                        spannableBuilder.appendDrawable(context, R.drawable.cdc_female_color,
                                ResourceHelper.dpToPx(16f), ResourceHelper.dpToPx(16f))
                    } else {
                        // Any gender value other than "female", including null, gets the male
                        // icon.
                        spannableBuilder.appendDrawable(context, R.drawable.cdc_male_color,
                                ResourceHelper.dpToPx(16f), ResourceHelper.dpToPx(16f))
                    }
                    holder?.setText(R.id.tvNick, spannableBuilder)
                    holder?.setText(R.id.tvTime, NumberFormatter.format(bean.createdTime.toLong()))
                    holder?.setText(R.id.tv_content, bean.content)

                    val timeline = bean.timeline
                    holder?.setText(R.id.tv_time_line_content, timeline?.content)
                    // The mask is shown only for a timeline of type 2; a missing timeline hides
                    // it.
                    if (timeline != null && timeline.type == 2 ) {
                        holder?.setVisible(true,R.id.fl_mask)
                    }else{
                        holder?.setVisible(false,R.id.fl_mask)
                    }

                    // The thumbnail is hidden only when a timeline exists with type 0; a null
                    // timeline takes the else branch and loadImage receives a null URL.
                    if (timeline!= null && timeline.type == 0){
                        holder?.setVisible(false,R.id.ftv_info)
                    }else{
                        holder?.setVisible(true,R.id.ftv_info)
                        holder?.loadImage(R.id.ftv_info, timeline?.thumbCoverUrl, R.drawable.cdc_default_avatar, ResourceHelper.dpToPx(44f), ResourceHelper.dpToPx(44f))
                    }

                    // A messageType outside the three codes changes neither view, so they keep
                    // whatever state the reused holder last had.
                    val messageType = bean.messageType
                    if (messageType == typeNone){
                        holder?.setVisible(false,R.id.tv_origin_comment)
                        holder?.setVisible(false,R.id.line)
                    }else if (messageType == typeReply){
                        holder?.setVisible(true,R.id.tv_origin_comment)
                        holder?.setVisible(true,R.id.line)
                        // For a reply, the line under the message shows the text of the user's own
                        // comment that was replied to.
                        holder?.setText(R.id.tv_origin_comment,bean.myReply?.content)
                    }else if (messageType == typeFollow){
                        holder?.setVisible(false,R.id.tv_origin_comment)
                        holder?.setVisible(false,R.id.line)
                    }
                    // Registering these ids routes their taps to onChildClick, which tells them
                    // apart by v.id.
                    holder?.setClickListeners(R.id.rl_origin)
                    holder?.setClickListeners(R.id.tvReply)
                }
            }
        }
        view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).setAdapter(adapter)
        replyEditText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the send action submits, with trimmed text, and it returns true to consume
                // the event; other actions return false and fall through.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitReply(replyEditText?.text.toString().trim())
                    return true
                }
                return false
            }
        })

        startInitialLoad()

    }

    /**
     * With firstLoad true and refreshing false, the presenter's event 1 replaces the list with the
     * full-screen loading view.
     */
    private fun startInitialLoad() {
        firstLoad = true
        refreshing = false
        mPresent.loadMessages(true)
    }

    /**
     * Codes come from the presenter (1 when a request starts, 2 when it ends) and from setMessages
     * (6, 7, 8).
     */
    override fun onEmptyEvent(event: Int) {
        when (event) {

            // loading; the loading view is shown only for a first load that is not a pull-to-refresh
            1 -> {
                // For example, on the initial load (refreshing false, firstLoad true) the list is
                // hidden and showView(1) runs; on a pull-to-refresh (refreshing true) nothing
                // changes and the swipe indicator stays.
                if (!refreshing && firstLoad) {
                    view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).visibility = View.GONE
                    view!!.findViewById<EmptyLoadingView>(R.id.emptyView).showView(1)
                }
            }


            // loaded
            2 -> {
                if (refreshing) {
                    view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).completeRefresh()
                    refreshing = false
                }
                // The event is sent after every request, successful or not, so the list is made
                // visible again and any load-more in progress is closed.
                firstLoad = false
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).visibility = View.VISIBLE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.GONE
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).onFinishLoadMore()
            }


            // states shown by the empty view instead of the list
            3, 4, 5, 6 -> {
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).visibility = View.GONE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).visibility = View.VISIBLE
                view!!.findViewById<EmptyLoadingView>(R.id.emptyView).showView(event)
            }


            // no more data to load
            7 -> {
                ToastUtils.show(R.string.play_no_more_data)
                // Turns off further load-more calls until event 8 enables them again.
                view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).setHasMoreItems(false)
            }


            // more data may follow
            8 -> view!!.findViewById<SwipRefreshRecyclerView>(R.id.recycler).setHasMoreItems(true)
            else -> {
            }
        }
    }

    /**
     * The presenter calls this after a parsed page, with clear equal to its refresh flag. Empty
     * refresh: the list is cleared and event 6 shows the empty view. Empty append: event 7 shows a
     * toast and stops paging. Non-empty: the list is replaced or extended and event 8 re-enables
     * paging. Event 2 has already made the list visible, so event 6 hides it again.
     */
    fun setMessages(clear: Boolean, messages: List<TimeLineMsgBean>?) {
        if (messages.isNullOrEmpty()){
            if (clear){
                mPresent.messages.clear()
                onEmptyEvent(6)
            }else{
                onEmptyEvent(7)
            }

        }else{
            if (clear){
                mPresent.messages.clear()
                mPresent.messages.addAll(messages)
            }else{
                mPresent.messages.addAll(messages)
            }
            onEmptyEvent(8)
        }
        // This runs on every path, including the empty ones, so a cleared list is redrawn too.
        adapter?.notifyDataSetChanged()
    }

    private fun showReplyBar(bean: TimeLineMsgBean) {
        view!!.findViewById<View>(R.id.botoomReply).visibility = View.VISIBLE
        // The keyboard is requested 50 ms after the bar is made visible rather than at once.
        replyEditText?.postDelayed(object : Runnable {
            override fun run() {
                KeyboardUtil.showKeyboard(replyEditText)
            }
        }, 50)
        // postReply reads the timeline id and replyId from this target.
        mPresent.replyTarget = bean
        if (bean.fromUser != null && replyEditText != null) {
            // The hint is formatted with the sender's nickname; without a context the hint is set
            // to null.
            replyEditText!!.hint = if (context != null) context?.getString(R.string.main_str_reply_hint, bean.fromUser?.nickname) else null
        }
    }

    private fun submitReply(content: String?) {
        // The text was trimmed by the caller, so input made only of whitespace counts as empty
        // here.
        if (AppContext.isEmpty(content)) {
            ToastUtils.show(CtAuth.mContext, R.string.main_reply_empty_tips)
        } else {
            mPresent.postReply(content)
        }
    }

    /**
     * The keyboard is hidden every time; the return value tells callers whether the bar was open,
     * which they use to decide whether to consume the event.
     */
    private fun hideReplyBar() : Boolean{
        KeyboardUtil.hideKeyboard(replyEditText)
        if (view!!.findViewById<View>(R.id.botoomReply).visibility == View.VISIBLE){
            view!!.findViewById<View>(R.id.botoomReply).visibility = View.GONE
            return true
        }
        return false
    }


    /**
     * Compares the touch y with the bar's top in window coordinates. For example, with the bar's
     * top at 1500 px a touch at y 900 returns true; when the bar is hidden it always returns
     * false.
     */
    fun isTouchAboveReplyBar(event: MotionEvent): Boolean {
        val top: Int
        if (view!!.findViewById<View>(R.id.botoomReply).visibility == View.VISIBLE) {
            val loc = intArrayOf(0, 0)
            view!!.findViewById<View>(R.id.botoomReply).getLocationInWindow(loc)
            top = loc[1]
            if (event.y <= top) {
                return true
            }
            return false
        }
        return false
    }


    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        // Back first closes an open reply bar; only when it was already closed does the key reach
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && hideReplyBar()) {
            return true
        }
        return super.onKeyEvent(keyCode, event)
    }

    override fun onMotionEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && isTouchAboveReplyBar(event)) {
            // The bar is visible on this path, so hideReplyBar returns true and the touch is
            // consumed.
            return hideReplyBar()
        }
        return super.onMotionEvent(event)
    }

    fun onReplyResult(result: Boolean, error: Int, msg: String?) {
        // On success the bar closes and both the target and the text are cleared; on failure all
        // three are kept so the user can send again. The presenter then reloads the first page.
        if (result) {
            ToastUtils.show(getString(R.string.main_str_reply_success))
            hideReplyBar()
            mPresent.replyTarget = null
            if (replyEditText != null) {
                replyEditText!!.setText("")
            }
        } else {
            ToastUtils.show(getString(R.string.main_str_reply_failed))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the setValue in onViewCreated.
        mPresent.clearValue()
    }

}
