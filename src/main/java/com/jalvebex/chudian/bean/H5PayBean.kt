/*
 * Mutable data class holding one payment request's trade number, amount, product, origin fields
 * and integer pay type.
 */
package com.jalvebex.chudian.bean

data class H5PayBean(var tradeNo: String?,
                     var amount: String?,
                     var productId: String?,
                     var _fromView: String?,
                     var _fromPos: String?,
                     var payType: Int
)
