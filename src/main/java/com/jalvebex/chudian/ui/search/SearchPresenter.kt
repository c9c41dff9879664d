package com.jalvebex.chudian.ui.search

import com.jalvebex.chudian.bean.SearchListBean
import com.jalvebex.chudian.bootstrap.PanelConverter
import com.jalvebex.chudian.bootstrap.GameMateApi
import com.jalvebex.chudian.common.base.ValueHolder
import org.json.JSONObject
import tv.miroro.basis.http.callback.HttpCallback
import tv.miroro.play.data.Response
import tv.miroro.play.data.bean.CommonBean
import tv.miroro.zues.utils.JsonUtils

class SearchPresenter(val moreItem: CommonBean?) : ValueHolder<SearchResultFragment>() {

  private var type = "1"
  /**
   * Starts empty so the first request counts as the first page; refresh resets it to the same
   * value. Null means the last page has been loaded.
   */
  private var breakpoint: String? = ""
  private var targetKey: String? = null

  init {
    moreItem?.targetKey?.let { targetKey = it }
    moreItem?.type?.let { type = it }
  }

  fun loadSearchResults(refresh: Boolean) {
    if (refresh) {
      breakpoint = ""
    } else if (breakpoint == null) {
      value?.onEmptyEvent(7)
      return
    }
    val firstPage = breakpoint.isNullOrEmpty()
    GameMateApi.searchDefault(targetKey, type, breakpoint, object : HttpCallback() {
      override fun onStart() {
        if (hasValue()) {
          value?.onEmptyEvent(1)
        }
      }

      override fun onSuccess(body: String?, json: JSONObject?) {
        if (hasValue()) {
          value?.onEmptyEvent(2)
          val response = JsonUtils.fromJson<Response<SearchListBean>>(body, SearchTypeToken().type)
          val data = response?.data
          if (data != null) {
            // an empty breakpoint sent with this request means this is the first page
            value?.showResults(moreItem, PanelConverter.convert(data.panels), firstPage)
            breakpoint = data.breakpoint?.takeIf { it.isNotEmpty() }
          } else {
            // A body without data is handled like a failure.
            onFailure(4, "", body)
          }
        }
      }

      override fun onFailure(code: Int, message: String?, body: String?) {
        if (hasValue()) {
          value?.onEmptyEvent(2)
          value?.handleResult(firstPage, code, message)
        }
      }

    })
  }
}
