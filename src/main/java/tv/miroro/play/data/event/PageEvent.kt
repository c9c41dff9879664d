/*
 * Mutable page event that is Parcelable, so it can be sent between Android components.
 * writeToParcel writes page, action and the three recipient strings, and the Parcel constructor
 * reads them back in that same fixed order, so the two must be changed together. context is never
 * written, so a restored instance has a null context.
 */
package tv.miroro.play.data.event

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

class PageEvent() : Parcelable {
    var context: Context? = null
    var page: Int = -1
    /**
     * The default of 1 equals SHOW, and REMOVE is 2.
     */
    var action: Int = 1
    var toUid: String? = ""
    var toNickName: String? = ""
    var toImage: String? = ""

    constructor(parcel: Parcel) : this() {
        page = parcel.readInt()
        action = parcel.readInt()
        toUid = parcel.readString()
        toNickName = parcel.readString()
        toImage = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(page)
        parcel.writeInt(action)
        parcel.writeString(toUid)
        parcel.writeString(toNickName)
        parcel.writeString(toImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PageEvent> {
        const val SHOW = 1
        const val REMOVE = 2
        override fun createFromParcel(parcel: Parcel): PageEvent {
            return PageEvent(parcel)
        }

        override fun newArray(size: Int): Array<PageEvent?> {
            return arrayOfNulls(size)
        }
    }
}
