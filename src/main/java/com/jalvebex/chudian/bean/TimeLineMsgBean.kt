package com.jalvebex.chudian.bean

import java.io.Serializable

/**
 * One message about the user's posts (timeline/getMyMessage.htm): who wrote it and when, its text,
 * the post it is about, and its kind (messageType 0 a comment, 1 a reply to the user's comment,
 * which myReply holds, 2 a follow). replyId is the comment to answer.
 */
data class TimeLineMsgBean(
        var fromUser: TimeLineCreator = TimeLineCreator(null, null, null, null),
        var createdTime: String = "0",
        var content: String? = "",
        var timeline: MsgTimeline? = null,
        var messageType: Int = 0,
        var myReply: Reply? = null,
        var replyId: String? = ""
) : Serializable {

    /** The post a message is about: id, text, type (0 text, 1 pictures, 2 video) and its cover. */
    data class MsgTimeline(
            var id: String? = null,
            var content: String? = null,
            var type: Int = 0,
            var thumbCoverUrl: String? = null
    ) : Serializable
}
