/*
 * Groups nullable, mutable panel and subNavList lists for one search result.
 */
package com.jalvebex.chudian.bean

import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.PanelBean

data class SearchResultBean(var panels:MutableList<PanelBean>?,var subNavList:MutableList<CommonBean>?)
