/*
 * Loads fan or subscriber lists page by page for an attached FansFragment, calling
 * GameMateApi.getFansList or getSubscriberList depending on fansPage. The breakpoint field carries
 * the paging cursor between calls, and each response's breakpoint becomes the cursor for the next
 * load-more. Every callback checks hasValue() before it reaches the fragment.
 */
package com.jalvebex.chudian.ui.fans

import com.jalvebex.chudian.bootstrap.PanelConverter
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.bean.FansListBean
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.zues.utils.JsonUtils

class FansListPresenter(private val fansPage: Boolean) : ValueHolder<FansFragment>() {
    private var breakpoint: String? = ""

    fun requestFans(refresh: Boolean) {
        // An empty breakpoint requests the first page, and null means the last page has been
        // loaded.
        if (refresh) breakpoint = ""
        else if (breakpoint == null) {
            value?.onEmptyEvent(7)
            return
        }
        // True for an empty breakpoint; a null breakpoint only gets here through refresh, which
        // first sets it to empty.
        val firstPage = breakpoint.isNullOrEmpty()
        val callback = object : HttpCallback() {
            override fun onStart() {
                if (hasValue()) {
                    value?.onEmptyEvent(1)
                }
            }

            override fun onSuccess(response: String?, json: JSONObject?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    val resp =
                        JsonUtils.fromJson<Response<FansListBean>>(response, FansListTypeToken().type)
                    val data = resp?.data
                    if (data != null) {
                        // Reset is taken from the breakpoint this request was sent with.
                        value?.showPanels(PanelConverter.convert(data.items), firstPage)
                        // An empty breakpoint from the server is stored as null, so the next
                        // load-more stops with event 7 and does not reload the first page.
                        breakpoint = data.breakpoint?.takeIf { it.isNotEmpty() }
                    } else {
                        // A body that parses without data takes the failure path with code 4.
                        onFailure(4, "", response)
                    }
                }
            }

            override fun onFailure(code: Int, errMsg: String?, response: String?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    value?.handleResult(firstPage, code, errMsg)
                }
            }
        }

        if (fansPage) {
            GameMateApi.getFansList(breakpoint, callback)
        } else {
            GameMateApi.getSubscriberList(breakpoint, callback)
        }
    }
}
