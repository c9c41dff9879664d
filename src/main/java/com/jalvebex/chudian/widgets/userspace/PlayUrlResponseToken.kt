/*
 * Captures the generic type Response<PlayUrl> so Gson can parse JSON into it at runtime.
 */
package com.jalvebex.chudian.widgets.userspace

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.PlayUrl
import tv.miroro.play.data.Response

internal class PlayUrlResponseToken : TypeToken<Response<PlayUrl>>()
