/*
 * Loads a paged list of game panels for one target key and pushes the posters, filters and panels
 * to the attached HomeTabFragment. Changing sortKey or calling updateParams restarts from an empty
 * breakpoint. A later requestGames with reset false sends the breakpoint saved from the last
 * successful response, so each page follows on from the one before it.
 */
package com.jalvebex.chudian.ui.home

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.NevBean
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.PanelConverter
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.zues.utils.JsonUtils

class GamePresenter(private val gameTargetKey: String?) : ValueHolder<HomeTabFragment>() {

    /**
     * Paging cursor sent with each request; an empty string asks for the first page, and each
     * successful response replaces it with the server's value.
     */
    var breakpoint: String? = null
    var params: Map<String, String?>? = null
        private set

    /**
     * Setting the same key again does nothing; a new non-null key resets paging and reloads page
     * one with the current params, while null only resets the breakpoint.
     */
    var sortKey: String? = null
        set(newValue) {
            if (field != newValue) {
                field = newValue
                breakpoint = ""
                if (newValue != null) {
                    requestGames(params, field, true)
                }
            }
        }

    val posters = mutableListOf<CommonBean>()

    fun updateParams(param: Map<String, String?>) {
        breakpoint = ""
        params = param
        requestGames(params, sortKey, true)
    }

    /**
     * With reset true the cursor is cleared before the call, and the same flag goes to showPanels
     * so the fragment can tell page one from a following page.
     */
    fun requestGames(map: Map<String, String?>?, s: String?, reset: Boolean) {
        if (reset) {
            breakpoint = ""
        }
        val callback = object : HttpCallback() {
            override fun onStart() {
                if (!hasValue()) return
            }

            override fun onSuccess(s: String?, json: JSONObject?) {
                if (hasValue()) {
                    val response = JsonUtils.fromJson(s, object : TypeToken<Response<NevBean>>() {
                    }.type) as Response<NevBean>?
                    val bean = response?.data
                    if (bean != null) {
                        // Posters are kept from the last response that had any, so an empty poster
                        // list leaves the previous ones in place.
                        if (!bean.poster.isNullOrEmpty()) {
                            posters.clear()
                            posters.addAll(bean.poster!!)
                        }
                        val tab = value
                        tab?.showFilters(posters, bean.orderList, bean.filterList)
                        tab?.showPanels(PanelConverter.convert(bean.panelList), reset)
                        breakpoint = bean.breakpoint
                    } else {
                        // A response without a data body goes through the same failure path, with
                        // code 4.
                        onFailure(4, "", s)
                    }
                }
            }

            override fun onFailure(i: Int, s: String?, s1: String?) {
                if (hasValue()) {
                    value?.handleResult(false, i, s)
                }
            }
        }
        GameMateApi.getNavList(map, s, gameTargetKey, breakpoint, callback)
    }

}
