/*
 * Gson type token that captures the full generic Response<PriceBean> type for parsing.
 */
package tv.miroro.play.ui.playlist

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.PriceBean

class PriceResponseTypeToken : TypeToken<Response<PriceBean>>()
