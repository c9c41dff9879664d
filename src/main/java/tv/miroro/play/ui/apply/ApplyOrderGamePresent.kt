/*
 * Fetches the order game list through PlayApi, keeps it in games and reports load status to the
 * attached ApplyOrderGameFragment. Every callback first checks hasValue(), so nothing reaches the
 * fragment while none is held. A parsed response replaces the list, and a missing response or
 * missing data goes down the failure path.
 */
package tv.miroro.play.ui.apply

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.OrderGameInfo
import tv.miroro.zues.utils.JsonUtils

class ApplyOrderGamePresent : ValueHolder<ApplyOrderGameFragment>() {
    /**
     * Cleared only when a response with data arrives, so a failed reload leaves the previous list
     * in place.
     */
    val games: ArrayList<OrderGameInfo> = ArrayList()

    fun loadGames() {
        PlayApi.getGameList(object : HttpCallback() {
            override fun onStart() {
                if (hasValue()) {
                    value?.showStatus(1)
                }
            }

            override fun onFailure(code: Int, message: String?, result: String?) {
                if (hasValue()) {
                    value?.showStatus(2)
                    // Passing games.isEmpty() lets the fragment tell whether an earlier list is
                    // still on screen.
                    value?.handleResult(games.isEmpty(), code, message)
                }
            }

            override fun onSuccess(json: String?, temp: JSONObject?) {
                if (hasValue()) {
                    value?.showStatus(2)
                    val type = object : TypeToken<Response<ArrayList<OrderGameInfo>>>() {}.type
                    val response = JsonUtils.fromJson(json, type) as Response<ArrayList<OrderGameInfo>>?
                    if (null != response && null != response.data) {
                        // Cleared before adding, so an empty data list also empties games before
                        // refreshGames.
                        games.clear()
                        if (response.data!!.size > 0) {
                            this@ApplyOrderGamePresent.games.addAll(response.data!!)
                        }
                        value?.refreshGames()
                    } else {
                        // A null response or null data reuses onFailure with code 4 and the raw
                        // json, so status and handleResult are called the same way as on a network
                        // failure.
                        this.onFailure(4, response?.message, json)
                    }
                }
            }
        })
    }
}
