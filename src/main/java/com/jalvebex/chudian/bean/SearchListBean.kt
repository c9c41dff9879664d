/*
 * Holds one page of search results as nullable, mutable count, panels and breakpoint fields.
 */
package com.jalvebex.chudian.bean

import tv.miroro.play.data.bean.PanelBean

data class SearchListBean(var count: String?, var panels: MutableList<PanelBean>?, var breakpoint: String?)
