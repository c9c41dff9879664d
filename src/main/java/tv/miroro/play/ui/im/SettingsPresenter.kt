/*
 * Keeps the three settings items for ConversationSettingsDialog and runs their network and session
 * actions. The dialog is reached through ValueHolder's value between setValue and clearValue.
 * Construction builds the items and starts the follow-state request. Its callback updates
 * subscribeItem and asks the dialog to refresh. The follow toggle and blacklist report progress
 * and results back to the dialog, but only while hasValue is true.
 */
package tv.miroro.play.ui.im

import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.R
import tv.miroro.play.api.PlayApi
import tv.miroro.play.ui.im.ConversationSettingsDialog.SettingItem
import tv.miroro.play.ui.im.conversation.ImSessionManager

class SettingsPresenter(private val toUid: String) : ValueHolder<ConversationSettingsDialog>() {
    /**
     * List order is display order: follow, blacklist, clear history.
     */
    val items = mutableListOf<SettingItem>()
    /**
     * Exposed because its checked flag and title change after loading and after toggling.
     */
    val subscribeItem = SettingItem()

    init {
        subscribeItem.actionType = 2
        subscribeItem.titleRes = R.string.im_str_subscribe_btn
        subscribeItem.checked = false
        val blacklistItem = SettingItem()
        blacklistItem.actionType = 3
        blacklistItem.titleRes = R.string.im_contact_blacklist
        val clearHistoryItem = SettingItem()
        clearHistoryItem.actionType = 4
        clearHistoryItem.titleRes = R.string.im_clear_history_message
        items.add(subscribeItem)
        items.add(blacklistItem)
        items.add(clearHistoryItem)
        // The request starts at construction, in the dialog's onCreate, which is before
        // setValue.
        loadSubscribeState()
    }

    private fun loadSubscribeState() {
        // Failures are ignored, so the item keeps its initial "follow" state and title.
        PlayApi.isSubscribed(toUid, object : HttpCallback() {
            override fun onStart() {

            }

            override fun onFailure(errCode: Int, errMsg: String?, desc: String?) {
            }

            override fun onSuccess(result: String?, data: JSONObject?) {
                // Reads the boolean "data" field of the response; a missing body or field counts
                // as not following.
                subscribeItem.checked = data?.optBoolean("data") ?: false
                if (subscribeItem.checked) {
                    subscribeItem.titleRes = R.string.im_contact_unsubscribe
                } else {
                    subscribeItem.titleRes = R.string.im_str_subscribe_btn
                }
                // Before setValue this is a no-op; the adapter built later reads the updated item
                // anyway.
                value?.refreshList()
            }

        })
    }

    fun toggleSubscribe() {
        // The state before the request is captured here. For example, true calls unsubscribe, and
        // a success reports false to the dialog.
        val subscribed = subscribeItem.checked
        val httpCallback = object : HttpCallback() {
            override fun onStart() {
                if (hasValue()) {
                    value?.showProgressDialog(true)
                }
            }

            override fun onSuccess(result: String?, data: JSONObject?) {
                if (hasValue()) {
                    value?.showProgressDialog(false)
                    // The flag flips only when a dialog is still attached. If the dialog was
                    // detached, the item keeps its old state.
                    subscribeItem.checked = !subscribed
                    value?.onSubscribeResult(!subscribed, true, "")
                }
            }

            override fun onFailure(errCode: Int, errMsg: String?, desc: String?) {
                if (hasValue()) {
                    value?.showProgressDialog(false)
                    value?.onSubscribeResult(!subscribed, false, errMsg)
                }
            }
        }
        val params = HashMap<String, Any>()
        params["_fromView"] = "4";
        if (subscribed) {
            PlayApi.unsubscribe(toUid, params, httpCallback)
        } else {
            PlayApi.subscribe(toUid, params, httpCallback)
        }
    }

    /**
     * Runs synchronously, so the progress dialog is shown and hidden within this one call, then
     * the settings dialog closes.
     */
    fun clearHistory() {
        if(hasValue()) {
            value?.showProgressDialog(true)
        }
        ImSessionManager.getInstance().clearHistory(toUid)
        // Not guarded by hasValue; the safe call simply skips these steps when no dialog is set.
        value?.showProgressDialog(false)
        value?.dismissAllowingStateLoss()
    }

    fun addToBlacklist() {
        PlayApi.addBanUser(toUid, object : HttpCallback() {
            override fun onStart() {
                if(hasValue()) {
                    value?.showProgressDialog(true)
                }
            }

            override fun onSuccess(result: String?, data: JSONObject?) {
                if(hasValue()) {
                    value?.showProgressDialog(false)
                    value?.onBlacklistResult(true, "")
                }
            }

            override fun onFailure(errCode: Int, errMsg: String?, desc: String?) {
                if(hasValue()) {
                    value?.showProgressDialog(false)
                    value?.onBlacklistResult(false, errMsg)
                }
            }
        })
    }
}
