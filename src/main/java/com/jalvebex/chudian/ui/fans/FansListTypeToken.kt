/*
 * Gson type token that keeps the generic type Response<FansListBean> for parsing.
 */
package com.jalvebex.chudian.ui.fans

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.FansListBean
import tv.miroro.play.data.Response

class FansListTypeToken : TypeToken<Response<FansListBean>>() {
}
