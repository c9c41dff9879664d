/*
 * Gson type token that keeps the generic Response<HomeTimeLineBean> type for JSON parsing.
 */
package com.jalvebex.chudian.ui.dynamic

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.HomeTimeLineBean
import tv.miroro.play.data.Response

class HomeTimelineResponseType internal constructor() : TypeToken<Response<HomeTimeLineBean>>()
