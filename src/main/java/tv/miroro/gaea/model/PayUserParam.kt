/*
 * Only userId is read here, as Alipay's buyer_id and in reports.
 */
package tv.miroro.gaea.model

/**
 * The paying user.
 */
class PayUserParam {
    var userId: String? = null
    var userName: String? = null
    var token: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var phone: String? = null
}
