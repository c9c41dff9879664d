/*
 * Gson type token capturing the generic type Response<SearchGuessBean> for parsing suggestion
 * responses.
 */
package com.jalvebex.chudian.ui.search

import com.google.gson.reflect.TypeToken
import com.jalvebex.chudian.bean.SearchGuessBean
import tv.miroro.play.data.Response

internal class KeywordTypeToken : TypeToken<Response<SearchGuessBean>>()
