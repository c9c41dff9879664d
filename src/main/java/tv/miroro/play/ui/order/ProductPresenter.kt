/*
 * Keeps the product list for ProductChangeDialog, filled either from the constructor argument or
 * from a network request. loadProducts shows the list it already has, or fetches when it is empty;
 * the fetch parses a Response wrapper and copies its data into products, which the dialog's
 * adapter reads directly. The dialog is reached through the ValueHolder value, and the callbacks
 * check hasValue so results arriving after clearValue are dropped.
 */
package tv.miroro.play.ui.order

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.common.base.ValueHolder
import com.jalvebex.chudian.common.widget.StatusMapper
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.zues.utils.JsonUtils

class ProductPresenter(private var uid: String?, list: List<ProductBean>?) : ValueHolder<ProductChangeDialog>() {

    /**
     * Never reassigned; contents are replaced by clear and addAll so the adapter's reference stays
     * valid.
     */
    val products: MutableList<ProductBean> = ArrayList()

    init {
        // An empty list is treated like null, leaving products empty so the first load fetches.
        if (list != null && list.isNotEmpty()) {
            products.clear()
            products.addAll(list)
        }
    }

    fun loadProducts() {
        if (products.isNotEmpty()) {
            value?.refreshList()
        } else {
            fetchProducts()
        }
    }

    private fun fetchProducts() {
        PlayApi.getAllInfo(uid, object : HttpCallback() {
            override fun onStart() {
                value?.setViewState(1)
            }

            override fun onSuccess(data: String?, headers: JSONObject?) {
                if (hasValue()) {
                    value?.setViewState(2)
                    val res = JsonUtils.fromJson<Response<List<ProductBean>>>(data, object : TypeToken<Response<List<ProductBean>>>() {}.type)
                    if (res != null) {
                        val list = res.data
                        if (list != null) {
                            products.clear()
                            products.addAll(list)
                            val view = value
                            if (view != null) {
                                view.refreshList()
                                return
                            }
                        }
                    }
                    // A null response, null data or a dialog gone between checks all end here with
                    // errId -1.
                    onFailure(-1, "", data)
                }
            }

            override fun onFailure(errId: Int, errMsg: String?, errData: String?) {
                if (hasValue()) {
                    value?.setViewState(2)
                    // Shows the list first, then the mapped status page; a mapped value outside
                    // 1..6 leaves the list visible.
                    value?.setViewState(StatusMapper.toPageStatus(errId))
                }
            }

        })
    }
}
