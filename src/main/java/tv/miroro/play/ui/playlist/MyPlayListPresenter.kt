/*
 * Loads play lists page by page, deletes entries and toggles a show flag through PlayApi, passing
 * the outcomes to the held PlayListFragment. The network callbacks act only while hasValue() is
 * true. Paging runs on breakpoint: loadPlayList(true) resets it to an empty string to fetch from
 * the start, each successful page stores the next cursor, and null marks the end. Pages build up
 * in playLists, which the fragment is asked to redraw. Only breakpoint goes into a Parcel, so a
 * restored presenter keeps its cursor but starts with an empty list.
 */
package tv.miroro.play.ui.playlist

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.PlayListAllBean
import tv.miroro.play.data.bean.PlayListBean
import tv.miroro.zues.utils.JsonUtils
import tv.miroro.zues.utils.ToastUtils

class MyPlayListPresenter() : ValueHolder<PlayListFragment>(), Parcelable {
    val playLists = ArrayList<PlayListBean>()
    var breakpoint: String? = ""

    constructor(parcel: Parcel) : this() {
        breakpoint = parcel.readString()
    }

    /**
     * A call that does not refresh after the last page emits event 7 and sends no request; the
     * numbers passed to onEmptyEvent are codes read by the fragment.
     */
    fun loadPlayList(refresh: Boolean) {
        if (refresh) {
            breakpoint = ""
        } else if (breakpoint == null) {
            value?.onEmptyEvent(7)
            return
        }
        PlayApi.getInfoList(breakpoint, object : HttpCallback() {
            override fun onStart() {
                if (hasValue()) {
                    value?.onEmptyEvent(1)
                }
            }

            override fun onSuccess(json: String?, jsonObject: JSONObject?) {
                if (!hasValue()) {
                    return
                }
                value?.onEmptyEvent(2)
                // A body that fails to parse or has no data goes to onFailure with code 4 and
                // leaves breakpoint unchanged. A null items list also reports code 4, but still
                // updates breakpoint and asks for a redraw.
                val response: Response<PlayListAllBean>? = JsonUtils.fromJson(json, object : TypeToken<Response<PlayListAllBean>>() {}.type)
                val data: PlayListAllBean? = response?.data
                if (data == null) {
                    this.onFailure(4, "", json)
                    return
                }
                if (data.items == null) {
                    this.onFailure(4, "", json)
                } else {
                    // An empty breakpoint means the first page is being loaded
                    if (breakpoint.equals("")) {
                        playLists.clear()
                    }
                    if (data.items?.isNotEmpty()!!) {
                        playLists.addAll(data.items!!)
                    } else {
                        // An empty page after earlier rows emits event 7, while an empty first
                        // page leaves the list empty and emits nothing here.
                        if (playLists.isNotEmpty()) {
                            value?.onEmptyEvent(7)
                        }
                    }
                }
                // A missing or empty breakpoint is stored as null, so the next loadPlayList(false)
                // sends no request because the last page has been loaded.
                breakpoint = data.breakpoint?.takeIf { it.isNotEmpty() }
                // A null result from refreshList, which includes the case where no fragment is
                // held, is reported as failure code 4.
                if (value?.refreshList() == null) {
                    this.onFailure(4, "", json)
                }
            }

            override fun onFailure(code: Int, message: String?, extra: String?) {
                if (hasValue()) {
                    value?.onEmptyEvent(2)
                    // handleResult receives whether any rows are loaded, together with the server
                    // code and message.
                    value?.handleResult(playLists.isEmpty(), code, message)
                }
            }
        })
    }

    fun deletePlayList(playListId: String?, position: Int) {
        // A null or empty id returns without a request and without any feedback.
        if (playListId.isNullOrEmpty()) {
            return
        }
        PlayApi.deleteInfo(playListId, object : HttpCallback() {
            override fun onStart() {
            }

            override fun onSuccess(json: String?, jsonObject: JSONObject?) {
                if (hasValue()) {
                    // The row is removed only after the server confirms deletion. It is looked up
                    // by id, since rows may shift before the response arrives.
                    val index = playLists.indexOfFirst { it.gamemateId == playListId }
                    if (index >= 0) value?.removeItem(index)
                }
            }

            override fun onFailure(code: Int, message: String?, extra: String?) {
                if (hasValue()) {
                    ToastUtils.showToast(message)
                }
            }
        })
    }

    fun updateFavorite(favorite: Boolean, position: Int, playListId: String?) {
        if (playListId.isNullOrEmpty()) {
            return
        }
        PlayApi.showInfo(playListId, favorite, object : HttpCallback() {
            override fun onStart() {
                if (hasValue()) {
                    value?.showLoading(true)
                }
            }

            override fun onSuccess(json: String?, jsonObject: JSONObject?) {
                if (hasValue()) {
                    value?.showLoading(false)
                    // The row is toggled by the position given at call time, and only after the
                    // server accepts the change; the loading indicator shown in onStart is cleared
                    // on both outcomes.
                    value?.toggleShow(position)
                }
            }

            override fun onFailure(code: Int, message: String?, extra: String?) {
                if (hasValue()) {
                    value?.showLoading(false)
                    ToastUtils.showToast(message)
                }
            }
        })
    }

    /**
     * The Parcel constructor reads this single string back, so both sides must keep the same order
     * if fields are added.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(breakpoint)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MyPlayListPresenter> {
        override fun createFromParcel(parcel: Parcel): MyPlayListPresenter {
            return MyPlayListPresenter(parcel)
        }

        override fun newArray(size: Int): Array<MyPlayListPresenter?> {
            return arrayOfNulls(size)
        }
    }
}
