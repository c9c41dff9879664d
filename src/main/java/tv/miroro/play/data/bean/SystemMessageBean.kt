/*
 * A page of system messages with the breakpoint of the next page; every field may be null.
 */
package tv.miroro.play.data.bean

class SystemMessageBean(
        var items: List<Item>? = null,
        var breakpoint: String? = null
) {
    class Item(
            var createdTime: Long? = null,
            var content: String? = null,
            var type: Int? = null,
            var targetKey: String? = null
    )
}
