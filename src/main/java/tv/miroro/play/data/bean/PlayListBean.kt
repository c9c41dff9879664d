/*
 * A gamemate skill row that can be passed in a parcel. Price and unit are kept as text, and show
 * and state as int codes.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

/** One of the user's own gamemate skills: state 0 approved, -1 reviewing, -2 rejected; show 0 open, -1 closed. */
data class PlayListBean(
        var gamemateId: String? = null,
        var gameName: String? = null,
        var image: String? = null,
        var price: String? = null,
        var unit: String? = null,
        var show: Int = 0,
        var state: Int = 0
) : Parcelable {
    /**
     * Reads five strings, then show and state, in the order writeToParcel writes them. Ints keep
     * negative codes such as -1 and -2 unchanged.
     */
    constructor(p: Parcel) : this(p.readString(), p.readString(), p.readString(), p.readString(),
            p.readString(), p.readInt(), p.readInt())

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(gamemateId); p.writeString(gameName); p.writeString(image); p.writeString(price)
        p.writeString(unit); p.writeInt(show); p.writeInt(state)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PlayListBean> {
        override fun createFromParcel(p: Parcel) = PlayListBean(p)
        override fun newArray(size: Int): Array<PlayListBean?> = arrayOfNulls(size)
    }
}
