/*
 * Handles the network side of the message list for DynamicMsgFragment and holds its state. The
 * state is the list the adapter shows, the paging breakpoint and the message being replied to.
 * loadMessages fetches a page from GameMateApi, reports start and end as events 1 and 2, and
 * passes parsed pages to setMessages. A response it cannot use is handled as a failure. postReply
 * sends a comment aimed at replyTarget and reloads from the first page on success. Every callback
 * checks hasValue() before it touches the fragment.
 */
package com.jalvebex.chudian.ui.dynamic

import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.TimeLineMsgBean
import com.jalvebex.chudian.bean.TimelineMsg
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.basis.router.Router
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils

class DynamicMsgPresent : ValueHolder<DynamicMsgFragment>(){
    /**
     * The same list object the fragment's adapter renders; the fragment's setMessages clears and
     * fills it.
     */
    val messages: MutableList<TimeLineMsgBean> = ArrayList()
    /**
     * An empty cursor requests the first page; after each parsed page it holds the server's
     * data.breakpoint for the next request.
     */
    var breakpoint:String = ""
    var replyTarget: TimeLineMsgBean? = null

    /**
     * A refresh resets the cursor to the first page; a load-more continues from the stored one.
     */
    fun loadMessages(refresh: Boolean) {
        if (refresh) {
            breakpoint = ""
        }
        GameMateApi.getMyMessage(breakpoint, object : HttpCallback() {

            override fun onStart() {
                if (hasValue()) {
                    value?.onEmptyEvent(1)
                }
            }

            override fun onSuccess(t: String?, json: JSONObject?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    // The type token gives Gson the full generic type, which a plain class literal
                    // for Response could not carry.
                    val response: Response<TimelineMsg>? = JsonUtils.fromJson(t, TimelineResponseType().type)
                    if (response != null) {
                        val data = response.data
                        if (data != null) {
                            val result = data.message
                            // Stored before setMessages so the next loadMessages(false) continues
                            // from this page.
                            breakpoint = data.breakpoint
                            if (value != null) {
                                value!!.setMessages(refresh, result)
                                return
                            }
                        }
                    }
                    // unparsable or empty response is handled as a failure
                    onFailure(-1, "", t)
                }
            }

            override fun onFailure(errno: Int, errmsg: String?, data: String?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    if (value != null) {
                        // The first argument tells handleResult whether the list has no rows to
                        // keep on screen.
                        value!!.handleResult(messages == null || messages.isEmpty(), errno, errmsg)
                    }
                }
            }
        })
    }

    fun postReply(content: String?) {
        // Both ids come from the target set by showReplyBar; with no target, nulls are sent.
        val timelineId: String? = replyTarget?.timeline?.id
        val commentId: String? = replyTarget?.replyId
        GameMateApi.commentTimeline(timelineId, commentId, content, object : HttpCallback() {

            override fun onStart() {
                if (hasValue()) {
                    if (value != null) {
                        val progress = Router.application().getString(R.string.main_str_replaying)
                        value!!.showProgress(true, progress, true)
                    }
                }
            }

            override fun onSuccess(t: String?, json: JSONObject?) {
                if (hasValue()) {
                    if (value != null) {
                        value!!.showLoading(false)
                    }
                    if (value != null) {
                        value!!.onReplyResult(true, 0, "")
                    }
                    // Reloads from the first page so the new reply shows up in the list.
                    loadMessages(true)
                }
            }

            override fun onFailure(errno: Int, errmsg: String?, data: String?) {
                if (hasValue()) {
                    if (value != null) {
                        value!!.showLoading(false)
                    }
                    if (value != null) {
                        value!!.onReplyResult(false, errno, errmsg)
                    }
                }
            }
        })
    }
}
