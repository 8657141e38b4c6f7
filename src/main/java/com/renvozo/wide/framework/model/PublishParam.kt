package com.renvozo.wide.framework.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What the video tool hands to the community module to publish: the exported video and its
 * cover, their size and duration, and the voiceover used. The small cover is made on upload.
 */
data class PublishParam(
        val title: String,
        val videoPath: String,
        val coverPath: String,
        val width: Int,
        val height: Int,
        val duration: Long,
        val asideId: Int,
        var microCoverPath: String? = null
) : Parcelable {

    /**
     * The order must match writeToParcel. The first three strings are read with !!, so a null
     * there throws; only microCoverPath may be null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
            parcel.readInt(), parcel.readInt(), parcel.readLong(), parcel.readInt(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(videoPath)
        parcel.writeString(coverPath)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeLong(duration)
        parcel.writeInt(asideId)
        parcel.writeString(microCoverPath)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PublishParam> {
        override fun createFromParcel(parcel: Parcel) = PublishParam(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PublishParam>(size)
    }
}
