/*
 * Loads the blacklist page by page from PlayApi with a server-given cursor, keeps the results in
 * users, and unblocks single users. Each outcome is reported to the held fragment through value,
 * as onEmptyEvent codes, list refreshes or toasts. An empty cursor marks the first page: refresh
 * sets it, and a successful response then replaces the list instead of appending.
 */
package tv.miroro.play.ui.im

import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.BlackListBean
import tv.miroro.play.data.bean.UserBean
import tv.miroro.zues.utils.JsonUtils

class BlacklistPresenter() : ValueHolder<BlacklistFragment>() {
    /**
     * Shared with the fragment's adapter; after each change here the fragment is told so the
     * adapter matches.
     */
    val users: MutableList<UserBean> = ArrayList()

    /**
     * Empty means first page; after each successful page it takes the response's breakpoint.
     */
    private var cursor = ""
    fun loadBlacklist(refresh: Boolean) {
        if (refresh) {
            // Reset before the request so onSuccess sees an empty cursor and clears users.
            cursor = ""
        }
        PlayApi.getBanList(cursor, object : HttpCallback() {
            override fun onStart() {
                value?.onEmptyEvent(1)
            }

            override fun onSuccess(data: String?, response: JSONObject?) {
                if (hasValue()) {
                    // Load-finished goes first so loading and refresh UI stop whatever the parse
                    // gives.
                    value?.onEmptyEvent(2)
                    val resp = JsonUtils.fromJson<Response<BlackListBean>>(data, BlacklistTypeToken().type)
                    if (resp?.data != null) {
                        // Refresh with cursor "" clears and refills; load-more with a non-empty
                        // cursor appends the page.
                        if (cursor.isEmpty()) {
                            users.clear()
                        }
                        if (resp.data!!.items == null || resp.data!!.items!!.isEmpty()) {
                            // An empty page with nothing loaded shows empty state 6; otherwise it
                            // marks the end of the list with 7.
                            if (users.isEmpty()) {
                                value?.onEmptyEvent(6)
                            } else {
                                value?.onEmptyEvent(7)
                            }
                        } else {
                            users.addAll(resp.data!!.items!!)
                            value?.refreshList()
                        }
                        // Updated even for an empty page.
                        cursor = resp.data!!.breakpoint
                    } else {
                        // A response without data is handled as failure code -1 with the server's
                        // message.
                        this.onFailure(-1, resp?.message, data)
                    }
                }
            }

            override fun onFailure(errorCode: Int, desc: String?, errorData: String?) {
                value?.onEmptyEvent(2)
                // Passes whether nothing is loaded yet, along with the error.
                value?.handleResult(users.isEmpty(), errorCode, desc)
            }
        })
    }

    fun removeUser(position: Int) {
        // The user object is captured now; its index is looked up again on success.
        val user = users[position]
        PlayApi.releaseBanUser(user.uid, object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(data: String?, response: JSONObject?) {
                if (hasValue()) {
                    // Found by identity because the list may have been refreshed or shortened
                    // while the request ran, making position stale.
                    val index = users.indexOfFirst { it === user }
                    if (index >= 0) {
                        users.removeAt(index)
                        value?.notifyItemRemovedAt(index)
                    }
                    if (users.isEmpty()) {
                        // After the last row is removed, the first page is fetched again so the
                        // empty state or remaining entries appear.
                        loadBlacklist(true)
                    }
                }
            }

            override fun onFailure(errorCode: Int, desc: String?, errorData: String?) {
                value?.showRemoveError(errorCode, desc)
            }
        })
    }
}
