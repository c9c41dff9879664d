/*
 * Serializable data class pairing unread info and a timeline list with an optional breakpoint,
 * target key, filters and posters.
 */
package com.jalvebex.chudian.bean

import java.io.Serializable

import tv.miroro.play.data.bean.CommonBean
import tv.miroro.play.data.bean.TargetBean

/**
 * timelineList is the only property that cannot be null.
 */
data class HomeTimeLineBean(var unReadInfo: UnReadInfo?,
                            var timelineList: List<TimeLine>,
                            var breakpoint: String?,
                            var targetKey: String?,
                            var filterList: List<TargetBean>?,
                            var poster: List<CommonBean>?
) : Serializable
