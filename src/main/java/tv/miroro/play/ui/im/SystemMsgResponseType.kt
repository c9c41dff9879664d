/*
 * Gson type token for parsing a system message list response.
 */
package tv.miroro.play.ui.im

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.SystemMessageBean

class SystemMsgResponseType : TypeToken<Response<SystemMessageBean>>()
