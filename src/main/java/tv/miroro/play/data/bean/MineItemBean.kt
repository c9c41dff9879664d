/*
 * Holds one display item: icon id, optional title, description and image URL, a count, and a type
 * string, with five string codes defined in the companion.
 */
package tv.miroro.play.data.bean

data class MineItemBean(var iconId: Int = 0,
                        var title: String? = null,
                        var desc: String? = null,
                        var imageUrl: String? = null,
                        var count: Int = 0,
                        var type: String? = null
) {
    companion object {
        @JvmField
        val ORDER: String = "1"
        @JvmField
        val MANAGER: String = "2"
        @JvmField
        val INCOME: String = "3"
        @JvmField
        val RULE: String = "4"
        @JvmField
        val CUSTOMER: String = "5"

    }
}
