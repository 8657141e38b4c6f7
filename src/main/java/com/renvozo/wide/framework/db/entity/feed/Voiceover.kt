/*
 * Parcelable record nested in RecommendEntity: writeToParcel writes id, name, type and status in
 * that order, and CREATOR reads them back in the same order.
 */
package com.renvozo.wide.framework.db.entity.feed

import android.os.Parcel
import android.os.Parcelable

data class Voiceover(
        val id: Long,
        val name: String?,
        val type: Int,
        val status: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeInt(type)
        parcel.writeInt(status)
    }

    companion object CREATOR : Parcelable.Creator<Voiceover> {
        /**
         * name is the only nullable field, so it is read back without !!, unlike the strings in
         * RecommendEntity.
         */
        override fun createFromParcel(parcel: Parcel): Voiceover {
            return Voiceover(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Voiceover?> = arrayOfNulls(size)
    }
}
