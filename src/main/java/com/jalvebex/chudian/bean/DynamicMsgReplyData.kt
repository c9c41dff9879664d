package com.jalvebex.chudian.bean

/**
 * Mutable reply record holding a message, a type, a target id, three MyUserInfo users and a
 * TimeLine; every field is nullable and none has a default.
 */
data class DynamicMsgReplyData(
        var id: String?,
        var type: String?,
        var message: String?,
        var targetId: String?,
        var rootUser: MyUserInfo?,
        var toUser: MyUserInfo?,
        var fromUser: MyUserInfo?,
        var timeline: TimeLine?
)
