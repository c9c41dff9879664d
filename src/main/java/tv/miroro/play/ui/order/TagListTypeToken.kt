/*
 * Holds the full generic type Response<List<CustomTagBean>> at runtime, so Gson can parse the tag
 * list.
 */
package tv.miroro.play.ui.order

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CustomTagBean

internal class TagListTypeToken : TypeToken<Response<List<CustomTagBean>>>()
