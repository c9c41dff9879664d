/*
 * Parcelable, so an instance can be put into a Bundle. The constructor from Parcel reads fields in
 * exactly the order writeToParcel writes them, so a new field has to go in at the same place in
 * both.
 */
package com.jalvebex.chudian.ui.h5

import android.os.Parcel
import android.os.Parcelable

/**
 * What an H5Fragment loads and how it behaves: the url, whether back goes back in the page
 * history, whether loading starts in onViewCreated, pull-to-refresh, and the page background.
 */
class H5Options(
        var url: String? = null,
        var backNavigates: Boolean = false,
        var loadOnViewCreated: Boolean = true,
        var swipeEnabled: Boolean? = false,
        var backgroundColor: Int? = null
) : Parcelable {

    /**
     * The two plain Booleans travel as a byte, where non-zero means true. swipeEnabled and
     * backgroundColor use readValue and writeValue, which keep null: a null backgroundColor comes
     * back as null rather than 0.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readValue(Int::class.java.classLoader) as? Int)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeByte(if (backNavigates) 1 else 0)
        parcel.writeByte(if (loadOnViewCreated) 1 else 0)
        parcel.writeValue(swipeEnabled)
        parcel.writeValue(backgroundColor)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<H5Options> {
        override fun createFromParcel(parcel: Parcel): H5Options = H5Options(parcel)
        override fun newArray(size: Int): Array<H5Options?> = arrayOfNulls(size)
    }
}
