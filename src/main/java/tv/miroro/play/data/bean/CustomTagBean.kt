/*
 * A selectable tag that can be parcelled, including inside the tag list of Evaluation.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

data class CustomTagBean(
        var id: String? = null,
        var name: String? = null,
        var selected: Boolean = false
) : Parcelable {
    /**
     * Reads id, name and the selected byte in the order writeToParcel writes them; any nonzero
     * byte means selected.
     */
    constructor(p: Parcel) : this(p.readString(), p.readString(), p.readByte() != 0.toByte())

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(id); p.writeString(name); p.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<CustomTagBean> {
        override fun createFromParcel(p: Parcel) = CustomTagBean(p)
        override fun newArray(size: Int): Array<CustomTagBean?> = arrayOfNulls(size)
    }
}
