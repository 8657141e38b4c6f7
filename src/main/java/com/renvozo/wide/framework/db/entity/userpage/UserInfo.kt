/*
 * Carries a user between components in a Parcel. writeToParcel writes the fields in a fixed order,
 * with the location split into its province and its city. CREATOR reads them back in that same
 * order and rebuilds the data class.
 */
package com.renvozo.wide.framework.db.entity.userpage

import android.os.Parcel
import android.os.Parcelable
import com.renvozo.wide.framework.db.entity.BaseEntity

/**
 * A user as the server sends it (user/show.json) and as the user_info table keeps it.
 */
data class UserInfo(
        val uid: Long,
        val nickname: String,
        val avatar: String?,
        val gender: String?,
        val birthday: String?,
        val location: Location?
) : BaseEntity(), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(uid)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeString(gender)
        parcel.writeString(birthday)
        // A null location writes two nulls here, and createFromParcel uses that to give back null.
        parcel.writeString(location?.province)
        parcel.writeString(location?.city)
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            val uid = parcel.readLong()
            // A null nickname read back becomes an empty string, because the field cannot be null.
            val nickname = parcel.readString() ?: ""
            val avatar = parcel.readString()
            val gender = parcel.readString()
            val birthday = parcel.readString()
            val province = parcel.readString()
            val city = parcel.readString()
            // The location comes back null only when both parts are null; a city with no province
            // still gives a Location.
            return UserInfo(uid, nickname, avatar, gender, birthday,
                    if (province == null && city == null) null else Location(province, city))
        }

        override fun newArray(size: Int): Array<UserInfo?> = arrayOfNulls(size)
    }
}
