/*
 * Holds the full generic type Response<Evaluation> at runtime, so Gson can parse evaluation
 * responses.
 */
package tv.miroro.play.ui.order

import com.google.gson.reflect.TypeToken
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.Evaluation

internal class EvaluationTypeToken : TypeToken<Response<Evaluation>>()
