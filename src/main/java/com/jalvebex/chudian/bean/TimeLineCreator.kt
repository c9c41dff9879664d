package com.jalvebex.chudian.bean

import java.io.Serializable

/**
 * 创建者信息
 */
data class TimeLineCreator(
    var uid: String?,
    var avatar: String?,
    var nickname: String?,
    var gender: String?
): Serializable
