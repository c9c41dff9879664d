/*
 * Gson type token that keeps the generic Response<RemixBean> type for parsing.
 */
package tv.miroro.play.ui.im

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.RemixBean

internal class ResponseTypeToken : TypeToken<Response<RemixBean>>()
