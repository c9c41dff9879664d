/*
 * Holds two nullable texts, filled in by whoever builds the entry.
 */
package tv.miroro.play.data.bean

/** A play push entry: who it is from and its text. */
class PushBean {
    var playerUid: String? = null
    var messagedesc: String? = null
}
