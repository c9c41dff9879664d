/*
 * Gson TypeToken that keeps the full generic type Response<SearchResultBean> for parsing in
 * SearchPresenter2.
 */
package com.jalvebex.chudian.ui.search

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.SearchResultBean
import tv.miroro.play.data.Response

class SearchResultTypeToken : TypeToken<Response<SearchResultBean>>()
