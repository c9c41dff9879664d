/*
 * Nested beans for an order card in a chat. Every field is nullable, so a card may lack any part.
 */
package tv.miroro.play.data.bean

/** The order card shown in a chat: a product to book (type 1) or a running order (type 2). */
class RemixBean(
        var type: Int? = null,
        var targetKey: String? = null,
        var name: String? = null,
        var cover: String? = null,
        var meta: RemixMeta? = null
) {
    /**
     * Price is a Long and order state an Int; both stay null when not given.
     */
    class RemixMeta(
            var price: Long? = null,
            var unit: String? = null,
            var gamemate: UserBean? = null,
            var leftStr: String? = null,
            var rightStr: String? = null,
            var orderState: Int? = null
    )
}
