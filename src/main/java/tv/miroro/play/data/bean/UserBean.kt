/*
 * A user profile that can be parcelled on its own or nested inside ProductBean.
 */
package tv.miroro.play.data.bean

import android.os.Parcel
import android.os.Parcelable

data class UserBean(
        var uid: String? = null,
        var nickname: String? = null,
        var avatar: String? = null,
        var gender: String? = null,
        var signature: String? = null,
        var birthday: String? = null,
        var age: Int? = null,
        var role: Int? = null
) : Parcelable {
    /**
     * Age and role go through writeValue and readValue, so a null Int comes back as null instead
     * of 0. The strings are read in the order writeToParcel writes them.
     */
    constructor(p: Parcel) : this(p.readString(), p.readString(), p.readString(), p.readString(),
            p.readString(), p.readString(), p.readValue(Int::class.java.classLoader) as Int?,
            p.readValue(Int::class.java.classLoader) as Int?)

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(uid); p.writeString(nickname); p.writeString(avatar); p.writeString(gender)
        p.writeString(signature); p.writeString(birthday); p.writeValue(age); p.writeValue(role)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<UserBean> {
        override fun createFromParcel(p: Parcel) = UserBean(p)
        override fun newArray(size: Int): Array<UserBean?> = arrayOfNulls(size)
    }
}
