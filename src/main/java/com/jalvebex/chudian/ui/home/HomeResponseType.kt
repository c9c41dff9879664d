/*
 * Captures the generic type Response<HomeBean> so Gson's fromJson can build it.
 */
package com.jalvebex.chudian.ui.home

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.HomeBean
import tv.miroro.play.data.Response

class HomeResponseType : TypeToken<Response<HomeBean>>() {
}
