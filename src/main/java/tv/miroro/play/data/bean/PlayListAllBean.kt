/*
 * A page of the user's own gamemate skills, with the breakpoint of the next page.
 */
package tv.miroro.play.data.bean

class PlayListAllBean(
        var items: List<PlayListBean>? = null,
        var breakpoint: String? = null
)
