/*
 * Serializable mutable data class grouping gender, sub-navigation tabs, filters, panels, posters,
 * a recommendation timestamp and a breakpoint string.
 */
package com.jalvebex.chudian.bean

import java.io.Serializable
import java.util.ArrayList

import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.FilterBean
import tv.miroro.play.data.bean.PanelBean

/**
 * Java serialization of a HomeBean fails unless every list element is also Serializable.
 */
data class HomeBean(var gender: String?,
                    var subNavList: ArrayList<PageTabBean>?,
                    var filterList: ArrayList<FilterBean>?,
                    var panelList: ArrayList<PanelBean>?,
                    var poster: ArrayList<CommonBean>?,
                    var getRecommendInfoTime: Long,
                    var breakpoint: String?
) : Serializable
