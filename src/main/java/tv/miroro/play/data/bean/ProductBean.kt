/*
 * A gamemate's product, parcelled together with the gamemate's UserBean and the image list. All
 * fields are mutable and start empty, so the no-argument constructor gives a blank product that
 * callers fill in field by field.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

/** One skill (game) a gamemate offers, with its price. */
class ProductBean() : Parcelable {
    var gamemateId: String? = null
    var gameId: String? = null
    var gameName: String? = null
    var cover: String? = null
    var unit: String? = null
    var desc: String? = null
    var voice: String? = null
    var voiceLength: Long = 0
    var orderCount: Long = 0
    var price: Long = 0
    var gamemate: UserBean? = null
    var imageUrls: List<String>? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them. The nested user is read with
     * UserBean's class loader so its CREATOR can be found. A null user or a null image list comes
     * back as null. Any field added later must be inserted at the same position in both methods.
     */
    constructor(p: Parcel) : this() {
        gamemateId = p.readString(); gameId = p.readString(); gameName = p.readString(); cover = p.readString()
        unit = p.readString(); desc = p.readString(); voice = p.readString(); voiceLength = p.readLong()
        orderCount = p.readLong(); price = p.readLong(); gamemate = p.readParcelable(UserBean::class.java.classLoader)
        imageUrls = p.createStringArrayList()
    }

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(gamemateId); p.writeString(gameId); p.writeString(gameName); p.writeString(cover)
        p.writeString(unit); p.writeString(desc); p.writeString(voice); p.writeLong(voiceLength)
        p.writeLong(orderCount); p.writeLong(price); p.writeParcelable(gamemate, flags)
        p.writeStringList(imageUrls)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProductBean> {
        override fun createFromParcel(p: Parcel) = ProductBean(p)
        override fun newArray(size: Int): Array<ProductBean?> = arrayOfNulls(size)
    }
}
