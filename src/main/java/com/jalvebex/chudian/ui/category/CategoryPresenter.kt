/*
 * Holds the activity through ValueHolder between attach and detach. Every callback checks hasValue
 * first, so a response that arrives after detach is dropped. loadGames drives the activity through
 * three calls: showStatus(1) on start, showData with a parsed list, and showApiError on failure.
 */
package com.jalvebex.chudian.ui.category

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.GameBean
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils

/**
 * Loads the game list for the category grid (api/gamemate/game/list.htm). The list is not paged,
 * so every load replaces the grid.
 */
class CategoryPresenter : ValueHolder<CategoryActivity>() {

    fun attach(activity: CategoryActivity) {
        setValue(activity)
    }

    fun detach() {
        clearValue()
    }

    fun loadGames() {
        GameMateApi.getGameList(object : HttpCallback() {
            override fun onStart() {
                if (hasValue()) {
                    value?.showStatus(1)
                }
            }

            override fun onSuccess(json: String?, result: JSONObject?) {
                if (!hasValue()) return
                // The anonymous TypeToken subclass captures Response<List<GameBean>>, so the
                // nested list type survives erasure when the JSON is parsed.
                val type = object : TypeToken<Response<List<GameBean>>>() {}.type
                val response = JsonUtils.fromJson<Response<List<GameBean>>>(json, type)
                val games = response?.data
                if (games != null) {
                    value?.showData(games, true)
                } else {
                    // A body without data is routed into onFailure with code 4, which StatusMapper
                    // keeps as SERVER_ERROR, and with the response's message if there is one.
                    onFailure(4, response?.message, json)
                }
            }

            override fun onFailure(code: Int, message: String?, result: String?) {
                if (hasValue()) {
                    value?.showApiError(true, code, message)
                }
            }
        })
    }
}
