/*
 * A selectable game area rank keyed by id and gameId. Its select flag travels with it through a
 * parcel.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The three texts are non-null. The parcel constructor turns a null string read from the parcel
 * into empty text, so a bad parcel cannot break that rule.
 */
data class OrderGameAreaRank(
        val id: String,
        val gameId: String,
        val name: String,
        var select: Boolean = false
) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them; changing either order alone
     * misreads the parcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(gameId)
        parcel.writeString(name)
        // The boolean travels as one byte; the constructor treats any nonzero byte as true.
        parcel.writeByte(if (select) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the name Android looks up to rebuild this class from a parcel. newArray gives an
     * array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<OrderGameAreaRank> {
        override fun createFromParcel(parcel: Parcel): OrderGameAreaRank {
            return OrderGameAreaRank(parcel)
        }

        override fun newArray(size: Int): Array<OrderGameAreaRank?> {
            return arrayOfNulls(size)
        }
    }
}
