/*
 * Gson TypeToken giving JsonUtils.fromJson the full generic Response<HomeTimeLineBean> type.
 */
package com.jalvebex.chudian.ui.home

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.HomeTimeLineBean
import tv.miroro.play.data.Response

class HomeTimelineTypeToken : TypeToken<Response<HomeTimeLineBean>>()
