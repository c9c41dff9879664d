/*
 * A unit option held as text, together with a mutable click flag.
 */
package tv.miroro.play.data.bean

class AllowUnit(var units: String?, var click: Boolean)
