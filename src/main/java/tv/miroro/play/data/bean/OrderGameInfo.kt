package tv.miroro.play.data.bean

/**
 * Every field may be null, and gameAreas and gameRanks share the OrderGameAreaRank element type.
 */
data class OrderGameInfo(
        val id: String?,
        val icon: String?,
        val name: String?,
        val gameAreas: ArrayList<OrderGameAreaRank>?,
        val gameRanks: ArrayList<OrderGameAreaRank>?
)
