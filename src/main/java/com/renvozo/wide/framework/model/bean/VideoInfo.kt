/*
 * Describes one video by its source and cropped paths, duration, pixel size, shown size, frame
 * rate, bitrate, first-frame bitmap and an error resource id, and lets it be passed as an Android
 * Parcelable. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order,
 * with the nullable bitmap preceded by an int flag. equals, hashCode and toString are written out
 * by hand and cover all eleven properties.
 */
package com.renvozo.wide.framework.model.bean

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import com.renvozo.wide.framework.db.entity.BaseEntity

/**
 * Every property has a default, so VideoInfo() gives null paths, zero numbers and no bitmap.
 */
data class VideoInfo(
    var path: String? = null,
    var cropedPath: String? = null,
    var duration: Long = 0,
    var width: Int = 0,
    var height: Int = 0,
    var showWidth: Int = 0,
    var showHeight: Int = 0,
    var fps: Float = 0f,
    var bitrate: Long = 0L,
    var firstFrame: Bitmap? = null,
    var errorRes: Int = 0
) : BaseEntity(), Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoInfo> = object : Parcelable.Creator<VideoInfo> {
            override fun newArray(size: Int): Array<VideoInfo?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): VideoInfo? {
                // Reads values back in exactly the order writeToParcel wrote them; any mismatch
                // would shift every later field.
                return VideoInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readLong(),
                    if (parcel.readInt() != 0) {
                        // Reached only when the flag int just read is nonzero, which writeToParcel
                        // writes right before a bitmap.
                        Bitmap.CREATOR.createFromParcel(parcel)
                    } else {
                        null
                    },
                    parcel.readInt()
                )
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoInfo) return false

        if (path != other.path) return false
        if (cropedPath != other.cropedPath) return false
        if (duration != other.duration) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (showWidth != other.showWidth) return false
        if (showHeight != other.showHeight) return false
        // Float.compare keeps equals consistent with fps.hashCode(): NaN equals NaN, and 0.0
        // differs from -0.0.
        if (java.lang.Float.compare(fps, other.fps) != 0) return false
        if (bitrate != other.bitrate) return false
        if (firstFrame != other.firstFrame) return false
        if (errorRes != other.errorRes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = (path?.hashCode() ?: 0)
        result = 31 * result + (cropedPath?.hashCode() ?: 0)
        // Folds the long into an int by xoring its high and low halves; for example, 2^32+5 xor 1
        // gives 2^32+4, and toInt() keeps 4.
        result = 31 * result + (duration xor (duration ushr 32)).toInt()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + showWidth
        result = 31 * result + showHeight
        result = 31 * result + fps.hashCode()
        result = 31 * result + (bitrate xor (bitrate ushr 32)).toInt()
        result = 31 * result + (firstFrame?.hashCode() ?: 0)
        result = 31 * result + errorRes
        return result
    }

    override fun toString(): String {
        return "VideoInfo(path=$path, cropedPath=$cropedPath, duration=$duration, width=$width, height=$height, showWidth=$showWidth, showHeight=$showHeight, fps=$fps, bitrate=$bitrate, firstFrame=$firstFrame, errorRes=$errorRes)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(cropedPath)
        parcel.writeLong(duration)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(showWidth)
        parcel.writeInt(showHeight)
        parcel.writeFloat(fps)
        parcel.writeLong(bitrate)
        // Writes 1 and then the bitmap, or only 0, so the reader knows whether bitmap data
        // follows.
        if (firstFrame != null) {
            parcel.writeInt(1)
            firstFrame?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(errorRes)
    }

}
