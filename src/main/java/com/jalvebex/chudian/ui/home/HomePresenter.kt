/*
 * Loads home data for HomeFragment from the local cache and from GameMateApi, and turns it into a
 * tab list plus a selected index. Both loaders follow the same steps. They store the HomeBean,
 * rebuild the tabs when the nav list is usable, pick the recommend tab, push tabs and data to the
 * attached fragment, and keep the returned breakpoint for the next request. The fragment's pager
 * adapter reads the tabs list directly, so the list is cleared and refilled rather than replaced.
 */
package com.jalvebex.chudian.ui.home

import com.jalvebex.chudian.bean.HomeBean
import com.jalvebex.chudian.bean.PageTabBean
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.base.ValueHolder
import com.jalvebex.chudian.database.a.HomeCache
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils

class HomePresenter : ValueHolder<HomeFragment>() {
    val tabs: MutableList<PageTabBean> = ArrayList()
    var homeBean: HomeBean? = null
    /**
     * This cursor is sent with each getIndex call. It is reset to empty when isUpdate is true, and
     * taken from every successful response or cache load.
     */
    var breakpoint: String? = null
    var selectedIndex = 0
    private var timelineIndex = -1
    private var recommendIndex = -1

    /**
     * isUpdate true starts over from an empty breakpoint; false continues from the last stored
     * one. lastId is passed through unchanged.
     */
    fun fetchHome(isUpdate: Boolean, lastId: String?) {
        if (isUpdate) {
            breakpoint = ""
        }
        GameMateApi.getIndex(breakpoint, lastId, object : HttpCallback() {
            override fun onStart() {
                if (!hasValue()) {

                }
            }

            override fun onSuccess(content: String?, response: JSONObject?) {
                // A response that arrives after the fragment has detached is dropped without
                // changing any state.
                if (!hasValue()) return
                val bean = JsonUtils.fromJson<Response<HomeBean>>(content, HomeResponseType().type)
                val data = bean?.data
                // A body that cannot be parsed, or one without data, goes through onFailure with
                // code 4, so the cache is not overwritten.
                if (data == null) {
                    onFailure(4, "", content)
                    return
                }
                HomeCache.saveHomeJson(content)
                homeBean = data
                value?.onEmptyEvent(2)
                // An empty or missing nav list keeps the current tabs, and only homeBean and
                // breakpoint change. For tabs [timeline, recommend, other] the loop gives
                // timelineIndex 0 and selectedIndex 1. With no recommend tab selectedIndex stays
                // 0, and if there are several recommend tabs the last one wins.
                if (!data.subNavList.isNullOrEmpty()) {
                    tabs.clear()
                    tabs.addAll(data.subNavList!!)
                    selectedIndex = 0
                    timelineIndex = -1
                    recommendIndex = -1
                    tabs.forEachIndexed { index, tab ->
                        when (tab.targetKey) {
                            "timeline" -> {
                                timelineIndex = index
                            }
                            "recommend" -> {
                                recommendIndex = index
                                selectedIndex = index
                            }
                        }
                    }
                    value?.showTabs(tabs, selectedIndex)
                    value?.showHomeData(data)
                }
                breakpoint = data.breakpoint
            }

            override fun onFailure(code: Int, msg: String?, content: String?) {
                if (!hasValue()) return
                value?.onEmptyEvent(2)
            }
        })
    }

    fun loadCachedHome() {
        // With no cache nothing changes and the fragment is not called.
        val home = HomeCache.loadHome() ?: return
        homeBean = home
        value?.onEmptyEvent(2)
        // Cached data replaces the tabs only when both the nav list and the panel list are
        // non-empty, a stricter check than in fetchHome.
        if (!home.subNavList.isNullOrEmpty() && !home.panelList.isNullOrEmpty()) {
            tabs.clear()
            tabs.addAll(home.subNavList!!)
            selectedIndex = 0
            timelineIndex = -1
            recommendIndex = -1
            tabs.forEachIndexed { index, tab ->
                when (tab.targetKey) {
                    "timeline" -> {
                        timelineIndex = index
                    }
                    "recommend" -> {
                        recommendIndex = index
                        selectedIndex = index
                    }
                }
            }
            value?.showTabs(tabs, selectedIndex)
            value?.showHomeData(home)
        }
        breakpoint = home.breakpoint
    }
}
