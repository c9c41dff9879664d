/*
 * Carries the generic type Response<UserspaceBean> so Gson can parse user-space responses.
 */
package com.jalvebex.chudian.ui.user

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.UserspaceBean
import tv.miroro.play.data.Response

class UserspaceInfoType : TypeToken<Response<UserspaceBean>>()
