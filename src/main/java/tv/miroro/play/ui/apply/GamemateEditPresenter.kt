/*
 * Loads order edit info for a gamemate id and pushes it into the held ApplyPlayOrderFragment. It
 * calls onEmptyEvent with 1 when the request starts and 2 when it ends; an empty id instead gets 4
 * and no request is made. A reply that parses without data is sent through onFailure, which passes
 * the error to handleResult and toasts any non-empty message. Every HTTP callback checks hasValue
 * before it touches the view.
 */
package tv.miroro.play.ui.apply

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.OrderEditInfo
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils

class GamemateEditPresenter : ValueHolder<ApplyPlayOrderFragment>() {

    fun requestOrderEdit(gamemateId: String) {
        if (gamemateId.isEmpty()) {
            value?.onEmptyEvent(4)
        } else {
            PlayApi.editInfo(gamemateId, object : HttpCallback() {

                override fun onStart() {
                    if (hasValue()) {
                        value?.onEmptyEvent(1)
                    }
                }

                override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                    if (hasValue()) {
                        value?.onEmptyEvent(2)
                        // The TypeToken keeps the generic OrderEditInfo type inside Response, so
                        // Gson can fill data with the right class.
                        val response = JsonUtils.fromJson(s, object : TypeToken<Response<OrderEditInfo>>() {}.type) as Response<OrderEditInfo>?
                        if (response != null) {
                            val data = response.data
                            if (data != null) {
                                val view = value
                                if (view != null) {
                                    view.bindOrderInfo(data)
                                    return
                                }
                            }
                        }
                        // Reached for a null response, null data or a missing view; onFailure then
                        // calls onEmptyEvent(2) a second time and reports error code 4 with the
                        // raw body as errorType.
                        onFailure(4, "", s)
                    }
                }

                override fun onFailure(errorCode: Int, message: String?, errorType: String?) {
                    if (hasValue()) {
                        value?.onEmptyEvent(2)
                        value?.handleResult(true, errorCode, message)
                        // Only a non-empty server message is toasted, but handleResult is called
                        // either way.
                        if (!message.isNullOrEmpty()) {
                            ToastUtils.show(message!!)
                        }
                    }
                }
            })
        }
    }
}
