/*
 * Lets a subtitle line travel in a Parcel: writeToParcel writes the two times and then the two
 * texts, and the Parcel constructor, used by CREATOR, reads them back in that same order.
 */
package com.renvozo.wide.framework.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One line of a voiceover's subtitles, as read from its aside.json: the times are in seconds.
 */
data class MtLrcEntity(
        var startTime: Float = 0f,
        var endTime: Float = 0f,
        var content: String? = null,
        var content_en: String? = null
) : Parcelable {

    /**
     * Reads follow the write order exactly; swapping any two would mix up the times or the two
     * texts.
     */
    constructor(parcel: Parcel) : this(parcel.readFloat(), parcel.readFloat(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(startTime)
        parcel.writeFloat(endTime)
        parcel.writeString(content)
        parcel.writeString(content_en)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MtLrcEntity> {
        override fun createFromParcel(parcel: Parcel) = MtLrcEntity(parcel)
        override fun newArray(size: Int) = arrayOfNulls<MtLrcEntity>(size)
    }
}
