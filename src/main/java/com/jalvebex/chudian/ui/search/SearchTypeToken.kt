/*
 * Carries Response<SearchListBean> as a full generic type so Gson can parse search replies.
 */
package com.jalvebex.chudian.ui.search

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.SearchListBean
import tv.miroro.play.data.Response

class SearchTypeToken : TypeToken<Response<SearchListBean>>()
