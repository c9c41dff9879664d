/*
 * A page of blocked users; breakpoint defaults to empty text rather than null.
 */
package tv.miroro.play.data.bean

class BlackListBean(
        var items: List<UserBean>? = null,
        var breakpoint: String = ""
)
