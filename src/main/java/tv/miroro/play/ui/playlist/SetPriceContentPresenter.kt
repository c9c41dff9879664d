/*
 * Loads the allowed price and unit options and hands them to the attached SetPriceContentFragment,
 * whose two adapters are built on the prices and units lists held here. The result callbacks first
 * check hasValue(), so results that arrive after the fragment has detached are dropped.
 */
package tv.miroro.play.ui.playlist

import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.api.PlayApi
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.AllowPrice
import tv.miroro.play.data.bean.AllowUnit
import tv.miroro.play.data.bean.PriceBean
import tv.miroro.zues.utils.JsonUtils

class SetPriceContentPresenter : ValueHolder<SetPriceContentFragment>() {
    val prices = mutableListOf<AllowPrice>()
    val units = mutableListOf<AllowUnit>()

    fun fetchPriceInfo() {
        PlayApi.getAllowInfo(object : HttpCallback() {
            override fun onStart() {
                if (!hasValue()) {
                    return
                }
            }

            override fun onSuccess(responseString: String?, jsonObject: JSONObject?) {
                if (!hasValue()) {
                    return
                }
                // The TypeToken subclass keeps the full Response<PriceBean> generic type, which a
                // plain class literal would lose to type erasure.
                val cfResp = JsonUtils.fromJson<Response<PriceBean>>(responseString, PriceResponseTypeToken().type)
                if (cfResp != null && cfResp.data != null && value != null) {
                    value?.bindPriceBean(cfResp.data)
                    return
                }

                // A body that does not parse or has no data goes into onFailure with status -1 and
                // the response message, so both cases end in handleResult.
                onFailure(-1, cfResp?.message, responseString)
            }

            override fun onFailure(statusCode: Int, rawData: String?, error: String?) {
                if (!hasValue()) {
                    return
                }

                value?.handleResult(false, statusCode, rawData)
            }
        })
    }

}
