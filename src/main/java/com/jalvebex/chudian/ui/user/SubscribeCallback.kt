/*
 * Completes a subscribe or unsubscribe request for a user space. On success it flips the bean's
 * subscription flag and refreshes the view; on failure it only reports the error.
 */
package com.jalvebex.chudian.ui.user

import com.jalvebex.chudian.bean.UserspaceBean
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback

class SubscribeCallback internal constructor(private val bean: UserspaceBean, private val subscriber: Boolean, private val presenter: UserspacePresenter) : HttpCallback() {
    override fun onStart() {
    }

    override fun onSuccess(s: String?, jsonObject: JSONObject?) {
        if (presenter.hasValue()) {
            // subscriber holds the state before the request, so !subscriber is the state that was
            // requested.
            bean.isSubscriber = !bean.isSubscriber
            presenter.value?.subscribeResult(!subscriber, true, "")
            presenter.value?.updateSubscribeUI(presenter.isSelf, bean.isSubscriber)
        }
    }

    override fun onFailure(code: Int, s: String?, s1: String?) {
        if (presenter.hasValue()) {
            presenter.value?.subscribeResult(!subscriber, false, s)
        }
    }
}
