/*
 * Groups one user's uploaded images, videos and voice clip with a review state and an optional
 * rejection reason.
 */
package tv.miroro.play.data.bean

data class UserPaceDecorateInfo(
        var uid: String,
        var images: List<ImageBean>,
        var videos: List<VideoInfo>,
        var voiceLength: Int,
        var voiceKey: String?,
        var voiceUrl: String?,
        var state: String?,
        /**审核不通过原因*/
        var rejectReason: String?)
