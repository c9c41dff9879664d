/*
 * Gson type token for a response whose data is a string.
 */
package tv.miroro.play.ui.order

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response

class OrderIdTypeToken: TypeToken<Response<String>>()
