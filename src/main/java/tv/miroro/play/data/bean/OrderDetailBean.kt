/*
 * Holds one order's details in a mutable data class; the text fields are nullable and default to
 * an empty string.
 */
package tv.miroro.play.data.bean

/**
 * Only evaluationState has no default, so every constructor call must pass it, even as null, while
 * price is a non-null Long starting at 0.
 */
data class OrderDetailBean(var orderId: String? = "",//订单编号
                           var state: String? = "",//订单状态
                           var gameName: String? = "",//游戏名
                           var gameAreaName: String? = "",//游戏区服
                           var gameRankName: String? = "",//陪练段位
                           var price: Long = 0,//价格
                           var unitPrice: String? = "",
                           var count: String? = "",
                           var unit: String? = "",//单位
                           var startTime: String? = "",//开始时间
                           var remainTimestamp: String? = "",//剩余时间
                           var evaluationState: Int?)//评价状态
