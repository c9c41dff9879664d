/*
 * Fetches home timeline data and subscribe or like actions through GameMateApi and hands the
 * results to the HomeTimelineFragment held by ValueHolder. Every callback checks hasValue() before
 * touching the fragment, so a detached fragment is skipped. loadTimelines pages with a breakpoint
 * cursor: refresh clears it, and each success stores the server's next cursor for the following
 * call. targetKey also persists between calls. The subscribe, unsubscribe and like calls update
 * one list position on success and show a toast on failure.
 */
package com.jalvebex.chudian.ui.home

import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.HomeTimeLineBean
import com.jalvebex.chudian.bean.TimeLine
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.ValueHolder
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.TargetBean
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils
import org.json.JSONObject

class HomeTimelinePresenter : ValueHolder<HomeTimelineFragment>() {
    /**
     * Paging cursor. A null or empty value means the next request fetches the first page.
     */
    var breakpoint: String? = null
    var targetKey: String? = null
    /**
     * Sent to the server as 1 or 0 and readable from outside. Only loadTimelines changes it.
     */
    var loadMore = 0
        private set
    val timelines: MutableList<TimeLine> = ArrayList()
    val targets: MutableList<TargetBean> = ArrayList()
    val commonBeans: MutableList<CommonBean> = ArrayList()
    fun loadTimelines(
            refresh: Boolean,
            more: Boolean,
            key: String?
    ) {
        if (refresh) {
            breakpoint = ""
        }
        loadMore = if (more) 1 else 0
        // A null or empty key keeps the targetKey from the previous call.
        if (!key.isNullOrEmpty()) targetKey = key
        // These values are captured now, so the callback uses this request's values even if a
        // later call changes the fields first.
        val requestMore = loadMore
        val firstPage = breakpoint.isNullOrEmpty()
        GameMateApi.getTimelineIndex(targetKey, breakpoint, loadMore, object : HttpCallback() {
            override fun onStart() {
                // The fragment gets onEmptyEvent(1) when the request starts and onEmptyEvent(2)
                // when it ends, on both success and failure.
                if (hasValue()) value?.onEmptyEvent(1)
            }

            override fun onSuccess(body: String?, json: JSONObject?) {
                if (!hasValue()) return
                value?.onEmptyEvent(2)
                JsonUtils.fromJson<Response<HomeTimeLineBean>>(body, HomeTimelineTypeToken().type)?.let {
                    it.data?.let { data ->
                        if (requestMore == 0) {
                            value?.setBanners(data.poster)
                            value?.setFilters(data.filterList)
                            targetKey = data.targetKey
                        }
                        // After a refresh, breakpoint is "", so firstPage is true. The list is
                        // then set with true and unread info is shown. Later pages pass false.
                        if (firstPage) {
                            value?.setTimelines(data.timelineList, true)
                            value?.showUnread(data.unReadInfo)
                        } else value?.setTimelines(data.timelineList, false)
                        // Stores the server's cursor for the next loadTimelines call.
                        breakpoint = data.breakpoint

                        // Returning here keeps a valid response from reaching the failure call
                        // below.
                        return
                    }
                }
                // a body without data is reported as a failure
                onFailure(4, "", body)
            }

            override fun onFailure(code: Int, message: String?, extra: String?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    value?.handleResult(false, code, message)
                }
            }
        })
    }

    fun subscribe(
            position: Int,
            key: String?
    ) {
        GameMateApi.subscribe(key, null, object : HttpCallback() {
            override fun onStart() {
                if (!hasValue()) return
            }

            override fun onSuccess(body: String?, json: JSONObject?) {
                if (hasValue()) value?.markSubscribed(position)
            }

            override fun onFailure(
                    code: Int,
                    message: String?,
                    extra: String?
            ) {
                // A non-null message is resolved through ResourceHelper, with the subscribe
                // failure string as the default.
                if (hasValue()) ToastUtils.show(message?.let { ResourceHelper.getStringOrDefault(it, R.string.main_subscribe_failure) })
            }
        })
    }

    fun unsubscribe(
            position: Int,
            key: String?
    ) {
        GameMateApi.unsubscribe(key, null, object : HttpCallback() {
            override fun onStart() {
                if (!hasValue()) return
            }

            override fun onSuccess(body: String?, json: JSONObject?) {
                if (hasValue()) value?.markUnsubscribed(position)
            }

            override fun onFailure(code: Int, message: String?, extra: String?) {
                if (hasValue()) ToastUtils.show(message?.let { ResourceHelper.getStringOrDefault(it, R.string.main_subscribe_failure) })
            }
        })
    }

    fun likeDynamic(
            position: Int,
            key: String?
    ) {
        GameMateApi.upTimeline(key, object : HttpCallback() {
            override fun onStart() {
                if (!hasValue()) return
            }

            override fun onSuccess(body: String?, json: JSONObject?) {
                if (hasValue()) value?.markLiked(position)
            }

            override fun onFailure(code: Int, message: String?, extra: String?) {
                // The like failure uses its own default string.
                if (hasValue()) ToastUtils.show(message?.let { ResourceHelper.getStringOrDefault(it, R.string.main_dynamic_up_failure) })
            }
        })
    }

}
