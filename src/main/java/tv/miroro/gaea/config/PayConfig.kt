package tv.miroro.gaea.config

/**
 * Payment settings.
 */
object PayConfig {
    /** The WeChat app id payments go through. */
    @JvmField
    val appId: String = "YOUR_WX_APP_ID"
}
