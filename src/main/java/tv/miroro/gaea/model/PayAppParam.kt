/*
 * A plain holder. The WeChat handler reads appId and the reporter reads appName.
 */
package tv.miroro.gaea.model

/**
 * The paying app: its WeChat app id and the name its payments are reported under.
 */
class PayAppParam {
    var appId: String? = null
    var appName: String? = null
}
