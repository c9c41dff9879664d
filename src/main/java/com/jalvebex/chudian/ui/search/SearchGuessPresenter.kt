/*
 * Fetches suggestion keywords for a typed key through GameMateApi and hands them to an attached
 * SearchGuessView. Only one request runs at a time: keys that arrive mid-request are kept in
 * pendingKey, and both the success and failure callbacks clear requesting and then fetch that key.
 * The view gets event 1 when a request starts and 2 when it ends, and refresh() redraws it from
 * the public keywords list, which is emptied at each new request. With no view attached, callbacks
 * skip the view but still move on to the pending key.
 */
package com.jalvebex.chudian.ui.search

import com.jalvebex.chudian.bean.SearchGuessBean
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils

class SearchGuessPresenter : ValueHolder<SearchGuessView>() {

    private var keyword: String? = null
    val keywords = mutableListOf<String>()

    /**
     * 是否正在请求联想词数据
     */
    private var requesting = false

    /**
     * Holds only the newest key, so typing a, ab, abc during one request fetches just abc next.
     */
    private var pendingKey: String? = null

    private fun fetchPending() {
        val next = pendingKey ?: return
        pendingKey = null
        fetchGuesses(next)
    }


    fun fetchGuesses(key: String) {
        // A call while a request is in flight is kept as pending, and the latest pending key is
        // fetched when that request ends.
        if (requesting) {
            pendingKey = key
            return
        }
        keyword = key
        keywords.clear()
        requesting = true
        GameMateApi.getIndex(key, object : HttpCallback() {
            override fun onStart() {
                if (hasValue()) {
                    value?.onEmptyEvent(1)
                }
            }

            override fun onSuccess(data: String?, ext: JSONObject?) {
                requesting = false
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    val respBean: Response<SearchGuessBean>? = JsonUtils.fromJson(data, KeywordTypeToken().type)
                    if (respBean?.data != null) {
                        respBean.data?.apply {
                            if (!keywords.isNullOrEmpty()) {
                                this@SearchGuessPresenter.keywords.addAll(keywords!!)
                            }
                            this@SearchGuessPresenter.value?.refresh()
                        }

                    } else {
                        // A response without data goes through onFailure, so the view still gets
                        // the end event and a refresh.
                        onFailure(4, "", data)
                    }
                }
                fetchPending()
            }

            override fun onFailure(code: Int, msg: String?, s: String?) {
                requesting = false
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    value?.refresh()
                }
                fetchPending()
            }
        })


    }


}
