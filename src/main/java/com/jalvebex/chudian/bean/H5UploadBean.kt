/*
 * Holds an upload's type, count and uuid, and implements Parcelable so Android can write it into a
 * Parcel and rebuild it.
 */
package com.jalvebex.chudian.bean

import android.os.Parcel
import android.os.Parcelable

data class H5UploadBean(val type: String?, val count: Int, var uuid: String?) : Parcelable {

    /**
     * Reads string, int, string in the same order writeToParcel writes them, so changing one order
     * without the other puts values in the wrong fields.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(count)
        parcel.writeString(uuid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator of a Parcelable by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<H5UploadBean> {
        override fun createFromParcel(parcel: Parcel): H5UploadBean {
            return H5UploadBean(parcel)
        }

        override fun newArray(size: Int): Array<H5UploadBean?> {
            return arrayOfNulls(size)
        }
    }
}
