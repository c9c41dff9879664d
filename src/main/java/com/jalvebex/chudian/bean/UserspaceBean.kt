/*
 * Groups the data for one user's space page: profile, role, star and fan counts, online state,
 * location, a game tag, subscription state, attachments, products, custom tags and order reviews.
 * Nested types hold the attachment media, each video, the tag and a list of evaluations. Within
 * UserspaceBean, only role and isSubscriber can be changed after construction.
 */
package com.jalvebex.chudian.bean

import tv.miroro.play.data.bean.CustomTagBean
import tv.miroro.play.data.bean.OrderEvaluation
import tv.miroro.play.data.bean.ProductBean
import tv.miroro.play.data.bean.UserBean

/**
 * user, spaceAttachment, gamemateInfoList, customTags and orderEvaluation have no defaults, so
 * every caller must pass them, even as null.
 */
data class UserspaceBean(
        /**
         * 用户信息
         */
        val user: UserBean?,
        /**
         * 用户身份
         */
        var role: Int = 0,
        /**
         * 用户收到的星星数
         */
        val startCount: Float = 0f,
        /**
         * 用户的粉丝数量
         */
        val fansCount: Long = 0,
        /**
         * 没有网红会ID的话，为-1
         */
        val gamemateId: String? = "-1",
        /**
         * 用户是否在线
         */
        val online: Boolean = false,
        /**
         * 用户最后登录地点
         */
        val gamemateLoc: String? = "",
        /**
         * 用户擅长的游戏标签
         */
        val tag: TagBean? = null,
        /**
         * 是否已订阅
         */
        var isSubscriber: Boolean = false,
        /**
         * 用户空间附件
         */
        val spaceAttachment: SpaceAttachment?,
        /**
         * 用户的商品，引入接单
         */
        val gamemateInfoList: List<ProductBean>?,
        /**
         * 用户设置的标签
         */
        val customTags: List<CustomTagBean>?,
        /**
         * 用户的订单评价信息
         */
        val orderEvaluation: EvaluationList?
) {
    /**
     * Every field has a default, so SpaceAttachment() gives null image and video lists and a
     * voiceLength of 0.
     */
    data class SpaceAttachment(
            val uid: String? = "",
            val voiceUrl: String? = "",
            val voiceLength: Int = 0,
            val images: List<String>? = null,
            val videos: List<VideoItem>? = null
    )

    data class VideoItem(
            val coverUrl: String? = "",
            val videoUrl: String? = "",
            val videoKey: String? = ""
    )

    data class TagBean(
            var id: String?,
            var name: String?
    )

    /**
     * count is stored apart from items, so it need not equal items.size.
     */
    data class EvaluationList(
            val count: Long = 0,
            val items: List<OrderEvaluation>?,
            val breakpoint: String? = ""
    )
}
