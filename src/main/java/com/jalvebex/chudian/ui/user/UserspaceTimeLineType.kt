package com.jalvebex.chudian.ui.user

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.UserspaceTimeLine
import tv.miroro.play.data.Response

/**
 * 动态
 */
class UserspaceTimeLineType : TypeToken<Response<UserspaceTimeLine>>()
