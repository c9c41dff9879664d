package com.jalvebex.chudian.common.analysis

import android.support.annotation.Keep
import java.io.Serializable

/**
 * LOG_TYPE_SEARCH
 */
@Keep
data class FeedbackSearchBean(

        var logType: Int = 3,

        var type: Int? = -1,//0玩家，1游戏，2帖子，3全部

        var keyword: String? = ""

) : Serializable
