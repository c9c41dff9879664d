/*
 * Holds one serializable feedback log record: identifiers, profile details, tag, online state,
 * city, game, order count and amount; numeric fields mostly default to -1 and strings to empty, so
 * every argument is optional.
 */
package com.jalvebex.chudian.common.analysis

import android.support.annotation.Keep

import java.io.Serializable

/**
 * Keep stops shrinking tools from removing or renaming this class and its properties, keeping
 * serialized names stable.
 */
@Keep
data class FeedbackUserSpaceBean(
    var logType: Int = 2,               //	日志类型
    var gamemateId: Long = -1,          //	打手ID
    var creatorUid: Long = -1,           //    达人Uid
    var profession: Int = 0,             //    职业
    var gender: String? = "",             //	性别
    var age: Int = -1,                  //	年龄
    var tagId: Long=-1 ,                  //标签的ID
    var tagName: String? = "",            //	标签名
    var state: Int = -1,                //	在线状态
    var gamemateLoc: String? = "",        //	城市名称
    var gameId: Long = -1,              //	游戏id
    var gameName: String? = "",           //	游戏名
    var order: Long = -1,               //	收单量
    var amount: Long = -1          //    订单金额
) : Serializable
