/*
 * Immutable data class; every field except the Int voiceLength is nullable, and no field has a
 * default.
 */
package tv.miroro.play.data.bean

import java.util.ArrayList

data class OrderEditInfo(
        val gamemateId: String?,
        val uid: String?,
        val slogan: String?,
        val images: ArrayList<ImageBean>?,
        val game: OrderGameInfo?,
        val voiceKey: String?,
        val voiceUrl: String?,
        val voiceLength: Int
)
