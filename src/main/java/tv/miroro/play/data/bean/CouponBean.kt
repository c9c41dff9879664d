/*
 * A coupon that moves between Android components as a Parcelable. Amounts and times are longs,
 * flags travel as bytes, and texts are nullable strings. Every field has a default, so a blank
 * coupon can be built without arguments.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

data class CouponBean(
        var id: String? = null,
        var name: String? = null,
        var usableAmountDesc: String? = null,
        var usableGameDesc: String? = null,
        var usable: Boolean = false,
        var startTime: Long = 0,
        var expiredTime: Long = 0,
        var amount: Long = 0,
        var usableAmount: Long = 0,
        var state: Int = 0,
        var unusableReason: Int = 0,
        var selected: Boolean = false
) : Parcelable {
    /**
     * Reads the twelve fields in exactly the order writeToParcel writes them, and any nonzero byte
     * comes back as true. A new field must be added at the same place in both.
     */
    constructor(p: Parcel) : this(p.readString(), p.readString(), p.readString(), p.readString(),
            p.readByte() != 0.toByte(), p.readLong(), p.readLong(), p.readLong(), p.readLong(),
            p.readInt(), p.readInt(), p.readByte() != 0.toByte())

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(id); p.writeString(name); p.writeString(usableAmountDesc); p.writeString(usableGameDesc)
        p.writeByte(if (usable) 1 else 0); p.writeLong(startTime); p.writeLong(expiredTime); p.writeLong(amount)
        p.writeLong(usableAmount); p.writeInt(state); p.writeInt(unusableReason); p.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * The companion is named CREATOR because that is the static field Android looks up to rebuild
     * CouponBean, and arrays of it, from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<CouponBean> {
        override fun createFromParcel(p: Parcel) = CouponBean(p)
        override fun newArray(size: Int): Array<CouponBean?> = arrayOfNulls(size)
    }
}
