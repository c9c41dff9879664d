/*
 * Runs the nickname network calls for NickNameEditDialog and sends results back to the dialog it
 * currently holds. checkNickname parses the reply into Response<NicknameCheck>, then either hides
 * the suggestion or offers the first suggested name. updateNickname reports success or failure to
 * the dialog. On success it also updates the cached current user and posts an RxBus event carrying
 * the new name.
 */
package com.jalvebex.chudian.ui.user

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.NicknameCheck
import com.jalvebex.chudian.bean.event.MessageEvent
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bootstrap.LoginManager
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.zues.event.RxBus
import tv.miroro.zues.utils.JsonUtils

class NickNamePresenter(val oldNickName: String?) : ValueHolder<NickNameEditDialog>() {
    fun checkNickname(nickname: String?) {
        if (nickname.isNullOrEmpty()) return
        GameMateApi.checkNickname(nickname!!, object : HttpCallback() {
            override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                // Replies that arrive while hasValue() is false are ignored without being parsed.
                if (this@NickNamePresenter.hasValue()) {

                    val nicknameCheckResponseEntity = JsonUtils.fromJson<Response<NicknameCheck>>(s, object : TypeToken<Response<NicknameCheck>>() {}.type)
                    nicknameCheckResponseEntity?.data?.apply {
                        // checkResult 0 means passed; any other value with a null or empty
                        // suggestList changes nothing on screen.
                        if (checkResult == 0) {//通过
                            value?.hidePopup()
                        } else {//不通过，显示推荐昵称
                            suggestList?.let {
                                if (!it.isEmpty()) {
                                    value?.showRecommend(it[0])
                                }
                            }
                        }
                    }
                }
            }

            // Check failures are silent, so the dialog keeps whatever popup state it had.
            override fun onFailure(i: Int, s: String?, s1: String?) {
            }

            override fun onStart() {
            }

        })

    }

    /**
     * 修改昵称
     * @param nickname 新的昵称
     */
    fun updateNickname(nickname: String) {
        GameMateApi.setNickname(nickname, object : HttpCallback() {
            override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                value?.onUpdateResult(true, null)
                // Runs after the dialog is told, and even when no dialog is attached; the event
                // has type 2 and carries the new name.
                LoginManager.currentUser?.user?.nickname = nickname
                RxBus.post(MessageEvent(2, nickname))
            }

            override fun onFailure(i: Int, s: String?, s1: String?) {
                value?.onUpdateResult(false, s)
            }

            override fun onStart() {
            }

        })
    }


}
