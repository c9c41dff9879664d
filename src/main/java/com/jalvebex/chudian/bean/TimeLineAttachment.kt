package com.jalvebex.chudian.bean

import java.io.Serializable

/**
 * 时间轴附件Bean
 */
data class TimeLineAttachment (
    var coverUrl: String?,
    var largeCoverUrl: String?,
    var thumbCoverUrl: String?,
    var coverWidth: Int,
    var coverHeight: Int,
    var duration: String?,
    var expireTime: String?,
    var fid: String?,
    var playUrls: List<PlayUrls>?,
    var id: String?,
    var index: String?,
    var height: Int,
    var width: Int,
    var imageUrl: String?,
    var largeImageUrl: String?,
    var thumbImageUrl: String?
): Serializable
