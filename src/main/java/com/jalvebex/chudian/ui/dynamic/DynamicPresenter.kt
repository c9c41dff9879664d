/*
 * Loads a user's timeline a page at a time and sends like and subscribe requests through
 * GameMateApi, passing each result to the attached MyDynamicFragment. refresh reads breakpoint to
 * decide whether to replace or append the list, then stores the cursor the server returns. Every
 * callback checks hasValue() first, so a response that arrives after the fragment is gone is
 * dropped. Load errors go to handleResult, while errors from single-item actions only show a
 * toast.
 */
package com.jalvebex.chudian.ui.dynamic

import com.jalvebex.chudian.R
import com.jalvebex.chudian.bean.HomeTimeLineBean
import com.jalvebex.chudian.bean.TimeLine
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.orDefault
import com.jalvebex.chudian.ui.home.HomeTimelineTypeToken
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils

class DynamicPresenter : ValueHolder<MyDynamicFragment>() {

    /**
     * Only its emptiness is used here, to tell the fragment on a failed load whether any timelines
     * are held.
     */
    val timelines: MutableList<TimeLine> = ArrayList()
    // Paging cursor; an empty value means the first page is requested, null that the last page
    // has been loaded
    var breakpoint: String? = ""

    /**
     * Loads the next page, or restarts from the first when clear is true. For example, after a
     * page whose cursor came back empty, breakpoint is null, so refresh(false, id) only sends
     * event 7 and makes no request, while refresh(true, id) resets the cursor and loads again.
     */
    fun refresh(clear: Boolean, userId: String?) {
        if (clear) {
            breakpoint = ""
        } else if (breakpoint == null) {
            if (hasValue()) value?.onEmptyEvent(7)
            return
        }
        // breakpoint can't be null here, so this is true only for the empty cursor.
        val firstPage = breakpoint.isNullOrEmpty()
        GameMateApi.getTimelineByUser(breakpoint, userId, object : HttpCallback(){
            // Event 1 is sent before the request and event 2 after it succeeds or fails, so each
            // load has a start and an end.
            override fun onStart() {
                if(hasValue()) {
                    value?.onEmptyEvent(1)
                }
            }

            override fun onSuccess(json: String?, data: JSONObject?) {
                if(hasValue()) {
                    value?.onEmptyEvent(2)
                    // HomeTimelineTypeToken keeps the generic type so the nested HomeTimeLineBean
                    // is parsed.
                    val response = JsonUtils.fromJson(json, HomeTimelineTypeToken().type) as Response<HomeTimeLineBean>?
                    if(response != null && response.data != null) {
                        // firstPage was taken from the cursor this request was sent with. Empty
                        // means the first page, so the list is replaced instead of appended.
                        if(firstPage) {
                            value?.showList(response.data!!.timelineList, true)
                        } else {
                            value?.showList(response.data!!.timelineList, false)
                        }
                        // A missing or empty cursor is stored as null, so the next load-more
                        // sends no request because the last page has been loaded.
                        breakpoint = response.data!!.breakpoint?.takeIf { it.isNotEmpty() }
                    } else {
                        // A body without data takes the normal failure path with code 4 and an
                        // empty message, which sends event 2 a second time.
                        onFailure(4, "", json)
                    }
                }
            }

            override fun onFailure(code: Int, message: String?, json: String?) {
                if(hasValue()) {
                    value?.onEmptyEvent(2)
                    value?.handleResult(
                            null == timelines || timelines.isEmpty(),
                            code, message)
                }
            }
        })
    }

    /**
     * Likes one timeline, and position is handed back unchanged so the fragment updates that row
     * only after the server accepts.
     */
    fun upDynamic(position: Int, timelineId: String?) {
        GameMateApi.upTimeline(timelineId, object: HttpCallback(){
            override fun onStart() {
                if(!hasValue()) {

                }
            }

            override fun onSuccess(json: String?, data: JSONObject?) {
                if(hasValue()) {
                    value?.markLiked(position)
                }
            }

            override fun onFailure(code: Int, message: String?, json: String?) {
                if(hasValue()) {
                    ToastUtils.show(message.orDefault(R.string.main_dynamic_up_failure))
                }
            }
        })
    }

    /**
     * Sends null as the second argument, and on success marks the row at position as subscribed.
     */
    fun subscribe(position: Int, timelineId: String?) {
        GameMateApi.subscribe(timelineId, null, object : HttpCallback(){
            override fun onStart() {
                if(!hasValue()) {

                }
            }

            override fun onSuccess(json: String?, data: JSONObject?) {
                if(hasValue()) {
                    value?.markSubscribed(position)
                }
            }

            override fun onFailure(code: Int, message: String?, json: String?) {
                if(hasValue()) {
                    ToastUtils.show(message.orDefault(R.string.main_subscribe_failure))
                }
            }
        })
    }

    /**
     * Same as subscribe, with the same failure string, but calls markUnsubscribed on success.
     */
    fun unsubscribe(position: Int, timelineId: String?) {
        GameMateApi.unsubscribe(timelineId, null, object : HttpCallback() {
            override fun onStart() {
                if (!hasValue()) {

                }
            }

            override fun onSuccess(json: String?, data: JSONObject?) {
                if (hasValue()) {
                    value?.markUnsubscribed(position)
                }
            }

            override fun onFailure(code: Int, message: String?, json: String?) {
                if (hasValue()) {
                    ToastUtils.show(message.orDefault(R.string.main_subscribe_failure))
                }
            }
        })
    }
}
