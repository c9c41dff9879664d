/*
 * Groups four nullable lists of bean types from the miroro data package with a nullable breakpoint
 * string.
 */
package com.jalvebex.chudian.bean

import java.util.ArrayList

import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.FilterBean
import tv.miroro.play.data.bean.PanelBean
import tv.miroro.play.data.bean.TargetBean

/**
 * Every property is a nullable var, so callers must null-check each list before iterating it.
 */
data class NevBean(var orderList: ArrayList<TargetBean>?,var filterList: ArrayList<FilterBean>?,var panelList: ArrayList<PanelBean>?,var poster: ArrayList<CommonBean>?,var breakpoint:String?)
