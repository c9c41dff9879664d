package com.jalvebex.chudian.common.analysis

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class FeedbackOrderBean(

        var logType: Int = 5,//5是订单

        var creatorUid: Long = -1,

        var gender: String? = "",

        var age: Int = -1,

        var tagId: Long = -1,

        var tagName: String? = "",

        var gamemateLoc: String? = "",

        var gamemateId: Long = -1,//玩咖uid

        var gameId: Long = -1,//游戏ID

        var gameName: String? = "",//游戏名称

        var amount: Long = -1,//订单金额

        var state: Int = -1,//订单状态 1待付款 2待接单 3接单 4开始服务 5结束服务(已完成) 6发起退款 7退款成功 10：约玩结束

        var payedTime: Long = -1//订单付款时间

) : Serializable
