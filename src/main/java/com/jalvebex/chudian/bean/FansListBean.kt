/*
 * Holds a count, a nullable PanelBean list and a breakpoint string; items has no default.
 */
package com.jalvebex.chudian.bean

import tv.miroro.play.data.bean.PanelBean

data class FansListBean(
        var count: Long = 0,
        var items: List<PanelBean>?,
        var breakpoint: String? = ""
)
