/*
 * Gives Gson the full generic type Response<BlackListBean> for parsing.
 */
package tv.miroro.play.ui.im

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.BlackListBean

class BlacklistTypeToken : TypeToken<Response<BlackListBean>>()
