/*
 * Callbacks through which a presenter hands the home feed to its screen: posters with an optional
 * filter, lists of panels, a bubble target, empty-state events and the result of a request.
 */
package com.jalvebex.chudian.ui.home

import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.FilterBean
import tv.miroro.play.data.bean.PanelBean

/**
 * The view RecommendPresenter drives (HomeRecommendFragment).
 */
interface RecommendView {
    fun onEmptyEvent(event: Int)
    fun updateBannerAndFilter(poster: List<CommonBean>, bean: FilterBean?)
    fun updateList(list: List<PanelBean>?, clean: Boolean)
    fun handleResult(success: Boolean, code: Int, msg: String?)
    fun setBubbleInfo(info: CommonBean)
}
