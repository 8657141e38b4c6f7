/*
 * Carries the path of a local PNG file with its width and height. The three fields go through the
 * parcel in a fixed order so CREATOR can rebuild the object.
 */
package com.renvozo.wide.videotool.model

import android.os.Parcel
import android.os.Parcelable

import com.renvozo.wide.framework.db.entity.BaseEntity

/**
 *	本地 PNG path
 */
data class SubtitlePNG(var width: Int,
                       var height: Int,
                       var path: String) : BaseEntity(),
                                           Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes width, height and then path, which createFromParcel reads back by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.width)
        parcel.writeInt(this.height)
        parcel.writeString(this.path)
    }

    class SubtitlePNGCreator : Parcelable.Creator<SubtitlePNG> {
        override fun createFromParcel(source: Parcel): SubtitlePNG {
            // The non-null assertion throws if the parcel holds a null path string.
            return SubtitlePNG(
                    source.readInt(),
                    source.readInt(),
                    source.readString()!!)
        }

        override fun newArray(size: Int): Array<SubtitlePNG?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SubtitlePNG> = SubtitlePNGCreator()
    }
}
