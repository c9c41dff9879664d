/*
 * Gson type token for parsing Response<TimelineMsg> message pages.
 */
package com.jalvebex.chudian.ui.dynamic

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.TimelineMsg
import tv.miroro.play.data.Response

internal class TimelineResponseType : TypeToken<Response<TimelineMsg>>()
