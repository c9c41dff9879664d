/*
 * Loads a user's space decoration info and submits edited decoration for review, passing results
 * to an attached UserspaceDecorateView. Each callback first checks hasValue(), so responses that
 * arrive after the view is detached are dropped. Loading calls onEmptyEvent(1) when the request
 * starts and onEmptyEvent(2) once it ends either way.
 */
package com.jalvebex.chudian.ui.user

import com.jalvebex.chudian.R
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.ResourceHelper
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.UserPaceDecorateInfo
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils

/**
 * 装修
 */
class UserPaceDecoratePresenter : ValueHolder<UserspaceDecorateView>() {
    fun loadDecorateInfo() {
        GameMateApi.editSpaceAttachment(object : HttpCallback() {
            override fun onStart() {
                if (hasValue()) {
                    value?.onEmptyEvent(1)
                }
            }

            override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    val response = JsonUtils.fromJson<Response<UserPaceDecorateInfo>>(s, DecorateInfoType().type)
                    if (response != null
                            && response.data != null && value != null) {
                        value?.updateInfo(response.data!!)
                    } else {
                        // An unparseable body goes to onFailure with code 4, which calls
                        // onEmptyEvent(2) a second time and then handleResult.
                        onFailure(4, "", s)
                    }
                }
            }

            override fun onFailure(code: Int, s: String?, s1: String?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    value?.handleResult(true, code, s)
                }
            }
        })
    }


    // 提交审核
    fun applyOrder(overlay: String?, background: String?, selfdes: String?, tips: String?, showAuthority: Int) {
        GameMateApi.applyAttachment(overlay, background, selfdes, tips, showAuthority, object : HttpCallback() {

            override fun onStart() {
                if (!hasValue()) {
                    return
                }
            }

            override fun onSuccess(s: String?, jsonObject: JSONObject?) {
                if (hasValue()) {
                    // Clears the applying flag on both outcomes, so the view can submit again.
                    value?.setApplying(false)
                    value?.showCheckStatus(false, "")
                }
            }

            override fun onFailure(code: Int, s: String?, s2: String?) {
                if (hasValue()) {
                    value?.setApplying(false)
                    value?.onUploadFailed()
                    // Toasts the message s, with play_str_apply_order_failed as the fallback
                    // chosen by ResourceHelper.getStringOrDefault.
                    ToastUtils.show(ResourceHelper.getStringOrDefault(s, R.string.play_str_apply_order_failed))
                }
            }
        })
    }
}
