/*
 * Makes a new handler instance on every call; 2 and every other unlisted value give null.
 */
package tv.miroro.gaea

/**
 * The PayHandler of a pay type: 1 Alipay, 3 WeChat; null for others.
 */
object PayHandlerFactory {
    const val TYPE_ALIPAY = 1
    const val TYPE_WECHAT = 3

    @JvmStatic
    fun create(payType: Int): PayHandler? = when (payType) {
        TYPE_ALIPAY -> AlipayHandler()
        TYPE_WECHAT -> WeChatPayHandler()
        else -> null
    }
}
