/*
 * Its id becomes Alipay's product_id and WeChat's extData.
 */
package tv.miroro.gaea.model

/**
 * The product being paid for.
 */
class PayProductParam {
    var productId: String? = null
}
