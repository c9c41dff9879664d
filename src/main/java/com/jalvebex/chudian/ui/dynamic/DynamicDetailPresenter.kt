/*
 * Holds the state of one timeline detail screen, runs its network calls and reports results to the
 * attached DynamicDetailFragment. loadComments pages through comments with the breakpoint cursor:
 * a first-page load replaces the timeline and the comment list, and later loads append to the
 * list. Subscribe, like, comment and delete requests update the cached timeline and comments in
 * place, then ask the fragment to redraw only the affected parts. Each success callback first
 * checks hasValue(), so a response that arrives while no fragment is held changes no state and
 * reaches no view.
 */
package com.jalvebex.chudian.ui.dynamic

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.TimeLine
import com.jalvebex.chudian.bean.TimeLineComment
import com.jalvebex.chudian.bean.TimeLineDetail
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.ValueHolder
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.AppContext
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils
import org.json.JSONObject

class DynamicDetailPresenter : ValueHolder<DynamicDetailFragment>() {
    var timeline: TimeLine? = null
        private set
    /**
     * Id sent by loadComments, set through setTarget; getTimelineId turns a null into an empty
     * string.
     */
    private var timelineId: String? = ""
    /**
     * Id of the comment that a new comment replies to; null when none is selected, and cleared
     * whenever a first page arrives.
     */
    private var replyCommentId: String? = null
    private var replyNickname: String? = null
    var selectedIndex: Int = 0
        private set
    val comments: MutableList<TimeLineComment> = ArrayList()
    /**
     * This is the paging cursor. Empty means the next load fetches the first page, null means the
     * last page has been loaded, and each successful page stores the cursor the server returns.
     */
    private var breakpoint: String? = ""

    fun getTimelineId(): String {
        return timelineId ?: ""
    }

    /**
     * Clears the operation selection before the operation dialog opens.
     */
    fun resetOperation() {
        selectedIndex = 0
    }

    fun setTarget(timelineId: String?, nickname: String?) {
        this.timelineId = timelineId
        this.replyNickname = nickname
    }

    /**
     * reset=true restarts from the first page, and reset=false fetches the page after the stored
     * cursor. When the cursor is null, it sends nothing and only fires onEmptyEvent(7) if comments
     * are already listed. For example, after a page returns breakpoint "b2", a call with
     * reset=false sends "b2" and appends the result, while a page with an empty or missing
     * breakpoint stores null and ends paging.
     */
    fun loadComments(reset: Boolean) {
        if (reset) {
            this.breakpoint = ""
        } else if (this.breakpoint == null) {
            if (hasValue() && !AppContext.isEmpty(comments)) {
                value?.onEmptyEvent(7)
            }
            return
        }
        // Captured before the request, so the callbacks judge the first page by the cursor that
        // was sent, not by whatever breakpoint holds when the response arrives.
        val firstPage = AppContext.isEmpty(this.breakpoint)
        GameMateApi.getTimelineDetail(this.timelineId, this.breakpoint, object : HttpCallback() {
            override fun onStart() {
                if (hasValue()) {
                    value?.onEmptyEvent(1)
                }
            }

            override fun onSuccess(url: String?, responseHeaders: JSONObject?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    // The first callback argument is parsed as the JSON body; a null result or a
                    // null data field falls through to the onFailure call below.
                    val response = JsonUtils.fromJson(url, (object : TypeToken<Response<TimeLineDetail>>() {

                    }).type) as Response<TimeLineDetail>?
                    if (response != null) {
                        val data = response.data
                        if (data != null) {
                            // an empty breakpoint sent with this request means the first page, so
                            // the detail is reset
                            if (firstPage) {
                                this@DynamicDetailPresenter.timeline = null
                                comments.clear()
                                this@DynamicDetailPresenter.replyCommentId = null
                                this@DynamicDetailPresenter.selectedIndex = 0
                                // The reply target and the selection are reset here, so a comment
                                // chosen before a refresh, such as the one sendComment triggers,
                                // is not reused.
                                this@DynamicDetailPresenter.timeline = data.timeline
                                value?.bindTimeLine(this@DynamicDetailPresenter.timeline)
                            }
                            val items: List<TimeLineComment>? = data.comment?.items
                            if (AppContext.isEmpty(items)) {
                                if (!AppContext.isEmpty(comments)) {
                                    value?.onEmptyEvent(7)
                                }
                            } else {
                                comments.addAll(items ?: ArrayList())
                            }
                            value?.notifyCommentsChanged()
                            // A missing cursor is stored as null, so the next loadComments(false)
                            // sends no request because the last page has been loaded.
                            this@DynamicDetailPresenter.breakpoint = data.comment?.breakpoint?.takeIf { it.isNotEmpty() }
                            return
                        }
                    }
                    // Code 4 with an empty message sends an unparsable or empty response down the
                    // same failure path, where the empty message shows no toast.
                    onFailure(4, "", url)
                }
            }

            override fun onFailure(code: Int, msg: String?, errorInfo: String?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    // Only a failed first page shows a toast; the first argument of handleResult
                    // tells a failed first page from a failed later page.
                    if (firstPage) {
                        if (msg != null && !msg.isEmpty()) {
                            ToastUtils.show(msg)
                        }
                        value?.handleResult(true, code, msg)
                    } else {
                        value?.handleResult(false, code, msg)
                    }
                }
            }
        })
    }

    fun subscribe(id: String?) {
        // The request is skipped only when the cached timeline is already marked subscribed
        // (isSubscribe 1); with no timeline loaded it is still sent, and success then only
        // notifies the fragment.
        if (this.timeline == null || this.timeline!!.isSubscribe != 1) {
            GameMateApi.subscribe(id, null, object : HttpCallback() {
                override fun onStart() {
                    if (!hasValue()) return
                }

                override fun onSuccess(url: String?, responseHeaders: JSONObject?) {
                    if (hasValue()) {
                        timeline?.isSubscribe = 1
                        value?.onSubscribeChanged(true)
                    }
                }

                override fun onFailure(httpStatus: Int, msg: String?, response: String?) {
                    if (hasValue()) {
                        var message: String? = null
                        if (msg != null) {
                            // With a null msg the toast gets null; otherwise the text comes from
                            // ResourceHelper.getStringOrDefault with msg and the subscribe-failure
                            // string.
                            message = ResourceHelper.getStringOrDefault(msg, R.string.main_subscribe_failure)
                        }
                        ToastUtils.show(message)
                    }
                }
            })
        }
    }

    fun unsubscribe(id: String?) {
        if (this.timeline == null || this.timeline!!.isSubscribe != 0) {
            GameMateApi.unsubscribe(id, null, object : HttpCallback() {
                override fun onStart() {
                    if (!hasValue()) return
                }

                override fun onSuccess(url: String?, responseHeaders: JSONObject?) {
                    if (hasValue()) {
                        timeline?.isSubscribe = 0
                        value?.onSubscribeChanged(false)
                    }
                }

                override fun onFailure(httpStatus: Int, msg: String?, response: String?) {
                    if (hasValue()) {
                        var message: String? = null
                        if (msg != null) {
                            message = ResourceHelper.getStringOrDefault(msg, R.string.main_unsubscribe_failure)
                        }
                        ToastUtils.show(message)
                    }
                }
            })
        }
    }

    fun like(id: String?) {
        // There is no unlike path, and the request is skipped once isUp is 1.
        if (this.timeline == null || this.timeline!!.isUp != 1) {
            GameMateApi.upTimeline(id, object : HttpCallback() {
                override fun onStart() {
                    if (!hasValue()) return
                }

                override fun onSuccess(url: String?, responseHeaders: JSONObject?) {
                    if (hasValue()) {
                        // The count is raised locally instead of reloading, so upCount 5 becomes
                        // 6; with no timeline nothing changes and bindLikeState receives null.
                        var old = timeline?.upCount ?: 0
                        timeline?.let {
                            it.upCount = ++old
                        }
                        timeline?.isUp = 1
                        value?.bindLikeState(this@DynamicDetailPresenter.timeline)
                    }
                }

                override fun onFailure(httpStatus: Int, msg: String?, response: String?) {
                    if (hasValue()) {
                        var message: String? = null
                        if (msg != null) {
                            message = ResourceHelper.getStringOrDefault(msg, R.string.main_dynamic_up_failure)
                        }
                        ToastUtils.show(message)
                    }
                }
            })
        }
    }

    /**
     * Sets the reply target from a list position. A position inside comments takes that comment's
     * id and its creator's nickname as the hint. Any other position, negative or past the end,
     * clears the target and passes a null hint. With three comments, position 2 selects the last
     * one and position 3 clears.
     */
    fun selectComment(position: Int) {
        var nickName: String? = null
        if (position < 0) {
            replyCommentId = null
        } else if (position >= 0 && position < comments.size) {
            val comment = comments[position]
            replyCommentId = comment.id
            nickName = comment.creator?.nickname
        } else {
            replyCommentId = null
        }
        if (hasValue()) {
            value?.setReplyHint(nickName)
        }
    }

    fun sendComment(content: String) {
        // No request is made until a first page has set timeline; the replyCommentId chosen
        // through selectComment is sent with the content.
        if (timeline != null) {
            GameMateApi.postComment(timeline?.id, replyCommentId, content, object : HttpCallback() {
                override fun onStart() {}

                override fun onSuccess(url: String?, responseHeaders: JSONObject?) {
                    if (hasValue()) {
                        // A successful post reloads from the first page, which clears the comments
                        // and the reply target before the fresh list is appended.
                        value?.setRefreshingState(true, "")
                        loadComments(true)
                    }
                }

                override fun onFailure(httpStatus: Int, msg: String?, response: String?) {
                    if (hasValue()) {
                        value?.setRefreshingState(false, msg)
                    }
                }
            })
        }
    }

    fun deleteComment(position: Int) {
        var cId: String? = null
        if (position >= 0 && position < comments.size) {
            val comment = comments[position]
            if (comment != null) {
                cId = comment.id
            }
            GameMateApi.deleteComment(timeline?.id, cId, object : HttpCallback() {
                override fun onStart() {}

                override fun onSuccess(url: String?, responseHeaders: JSONObject?) {
                    if (hasValue()) {
                        // This looks up the deleted comment by id, since comments may shift before
                        // the response arrives.
                        val index = comments.indexOfFirst { it.id == cId }
                        if (index >= 0) {
                            comments.removeAt(index)
                            value?.onDeleteResult(true, index, "")
                        }
                        // The reply count drops even when the comment was no longer in the local
                        // list, so 4 becomes 3.
                        var old = timeline?.replyCount ?: 1
                        timeline?.let {
                            it.replyCount = --old
                        }
                        value?.bindCommentCount(this@DynamicDetailPresenter.timeline)
                    }
                }

                override fun onFailure(httpStatus: Int, msg: String?, response: String?) {
                    if (hasValue()) {
                        // A failure reports the position the caller passed, which can differ from
                        // the comment's current index if the list changed in the meantime.
                        value?.onDeleteResult(false, position, msg)
                    }
                }
            })
        }
    }
}
