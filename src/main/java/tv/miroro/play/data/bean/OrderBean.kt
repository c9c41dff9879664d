/*
 * Models an order: id, numeric state and role, two UserBean parties, an Evaluation, and Meta with
 * name-value rows and timing fields.
 */
package tv.miroro.play.data.bean

data class OrderBean(
        var orderId: String? = "",
        var state: Int? = -100,
        var role: Int? = 0,
        var player: UserBean? = null,
        var gamemate: UserBean? = null,
        var evaluation: Evaluation? = null,
        var meta: Meta? = null
) {
    /**
     * Meta has no defaults, so callers must pass all five values.
     */
    data class Meta(
            var orderInfo: List<OrderInfoItem>?,
            var remainCancelTime: Long?,
            var remainFinishTime: Long?,
            var forbidApplyTime: Long?,
            var appealToast: String?
    )

    data class OrderInfoItem(
            var name: String? = "",
            var value: String? = ""
    )
}
