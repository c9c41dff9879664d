/*
 * Loads system messages page by page for SystemMsgFragment and keeps the accumulated list its
 * adapter displays. Each request sends the breakpoint cursor; a response replaces the list for a
 * first page or appends to it otherwise, then updates the cursor. Results reach the fragment as
 * onEmptyEvent codes and refreshList calls.
 */
package tv.miroro.play.ui.im

import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.SystemMessageBean
import tv.miroro.zues.utils.JsonUtils

class SystemMsgPresenter : ValueHolder<SystemMsgFragment>() {
    private val items = mutableListOf<SystemMessageBean.Item>()

    /**
     * An empty breakpoint means the next request fetches the first page, and null means the last
     * page has been loaded.
     */
    private var breakpoint: String? = ""

    fun getItems() = items

    fun requestMessages(refresh: Boolean) {
        if (refresh) {
            breakpoint = ""
        } else if (breakpoint == null) {
            value?.onEmptyEvent(7)
            return
        }
        // Captured before the call, so old items are cleared only when this first-page response
        // arrives and stay visible until then.
        val firstPage = breakpoint.isNullOrEmpty()

        PlayApi.getSystemMessageList(breakpoint, object : HttpCallback() {
            override fun onStart() {
                value?.onEmptyEvent(1)
            }

            override fun onFailure(errorType: Int, msg: String?, response: String?) {
                value?.onEmptyEvent(2)
                // Passes whether any items are loaded along with the error.
                value?.handleResult(items.isEmpty(), errorType, msg)
            }

            override fun onSuccess(url: String?, obj: JSONObject?) {
                // Skips processing once the fragment has detached.
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    val response = JsonUtils.fromJson<Response<SystemMessageBean>>(url, SystemMsgResponseType().type)

                    // Missing data falls through to onFailure with code -1.
                    response?.data?.let {
                        if (firstPage)
                            items.clear()

                        val list = it.items
                        // After a refresh the list was just cleared, so an empty page gives event
                        // 6; on a later page it gives event 7.
                        if (list.isNullOrEmpty()) {
                            if (items.isEmpty()) {
                                value?.onEmptyEvent(6)
                            } else {
                                value?.onEmptyEvent(7)
                            }
                        } else {
                            items.addAll(list!!)
                            value?.refreshList()
                        }

                        // An empty or missing cursor becomes null: e.g. breakpoint "" gives null,
                        // so the next load-more stops at the check above.
                        breakpoint = it.breakpoint?.takeIf { cursor -> cursor.isNotEmpty() }
                    } ?: onFailure(-1, response?.message, url)
                }
            }
        })
    }
}
