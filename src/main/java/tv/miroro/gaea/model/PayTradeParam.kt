/*
 * Only orderId and amount are read here; an empty orderId makes either handler fail with code 0.
 */
package tv.miroro.gaea.model

/**
 * The order being paid: its number, the amount in yuan ("12.5") and where the payment started.
 */
class PayTradeParam {
    var orderId: String? = null
    var amount: String? = null
    var fromView: String? = null
    var fromPos: String? = null
}
