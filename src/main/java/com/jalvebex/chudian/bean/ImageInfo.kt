/*
 * Carries an image's format name, dimensions, frame count, url, byte size and fid so it can be
 * passed between Android components inside a Parcel. The secondary constructor and writeToParcel
 * must handle the seven fields in the same order.
 */
package com.jalvebex.chudian.bean

import android.os.Parcel
import android.os.Parcelable
import com.facebook.imageformat.ImageFormat

data class ImageInfo(
        var type: String? = ImageFormat.UNKNOWN.name.toLowerCase(),
        var width: Int = -1,
        var height: Int = -1,
        var frameCount: Int = 0,
        var url: String? = "",
        var size: Long = 0,
        var fid: String? = "") : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readLong(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(frameCount)
        parcel.writeString(url)
        parcel.writeLong(size)
        parcel.writeString(fid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the CREATOR name to rebuild ImageInfo instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ImageInfo> {
        override fun createFromParcel(parcel: Parcel): ImageInfo {
            return ImageInfo(parcel)
        }

        override fun newArray(size: Int): Array<ImageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
