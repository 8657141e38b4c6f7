package com.renvozo.wide.framework.model

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/**
 * The voiceover that a recording is made to: its id, its sound file and length in ms, its
 * subtitles and the filter that goes with it.
 */
data class AsideEffectEntity(
        var id: Int = 0,
        var voiceFilePath: String? = null,
        var voiceDuration: Long? = null,
        var subtitles: ArrayList<MtLrcEntity>? = null,
        var filterId: Int = 0
) : Parcelable {

    /**
     * The read order must match writeToParcel. voiceDuration goes through writeValue/readValue, so
     * a null survives the parcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readValue(Long::class.java.classLoader) as Long?,
            parcel.createTypedArrayList(MtLrcEntity.CREATOR),
            parcel.readInt())

    /** A voiceover can be recorded to only while its sound file is on disk. */
    fun isValid(): Boolean = voiceFilePath?.let { File(it).isFile } ?: false

    /**
     * This is true both when the list is null and when it is empty.
     */
    fun subtitlesEmpty(): Boolean = subtitles.isNullOrEmpty()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(voiceFilePath)
        parcel.writeValue(voiceDuration)
        parcel.writeTypedList(subtitles)
        parcel.writeInt(filterId)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AsideEffectEntity> {
        override fun createFromParcel(parcel: Parcel) = AsideEffectEntity(parcel)
        override fun newArray(size: Int) = arrayOfNulls<AsideEffectEntity>(size)
    }
}
