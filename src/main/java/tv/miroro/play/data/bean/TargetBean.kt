/*
 * A name, a target key and a type, all nullable texts.
 */
package tv.miroro.play.data.bean

class TargetBean(
        var name: String? = null,
        var targetKey: String? = null,
        var type: String? = null
)
