/*
 * A price option held as text, together with a mutable click flag.
 */
package tv.miroro.play.data.bean

class AllowPrice(var price: String?, var click: Boolean)
