/*
 * A rating with its text, tags, state and time, parcelled together with its CustomTagBean list.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

data class Evaluation(
        var star: Int = 0,
        var content: String? = null,
        var state: Int = 0,
        var customTagList: List<CustomTagBean>? = null,
        var createdTime: Long = 0,
        var gameName: String? = null
) : Parcelable {
    /**
     * The tag list is read with CustomTagBean's CREATOR to match writeTypedList. A null list is
     * written as a marker and comes back as null, not as an empty list.
     */
    constructor(p: Parcel) : this(p.readInt(), p.readString(), p.readInt(), p.createTypedArrayList(CustomTagBean.CREATOR), p.readLong(), p.readString())

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeInt(star); p.writeString(content); p.writeInt(state); p.writeTypedList(customTagList); p.writeLong(createdTime); p.writeString(gameName)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Evaluation> {
        override fun createFromParcel(p: Parcel) = Evaluation(p)
        override fun newArray(size: Int): Array<Evaluation?> = arrayOfNulls(size)
    }
}
