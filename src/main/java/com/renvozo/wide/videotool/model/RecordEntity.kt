/*
 * Describes one input clip for an mv: its file, raw size, rotation, crop rectangle, raw time
 * range, filter id and speed mode. The timing getters work out the raw length and the length after
 * the speed mode is applied. The Parcelable code writes the fields in a fixed order, and the
 * creator reads them back in that same order.
 */
package com.renvozo.wide.videotool.model

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import com.renvozo.wide.framework.db.entity.BaseEntity

import java.io.File

/**
 *  mv 输入素材信息
 */
data class RecordEntity(var filePath: String = "",
                        var isFromRecord: Boolean = true,
                        var rawWidth: Int = 0,
                        var rawHeight: Int = 0,
                        var rotation: Int = 0,
                        var clipRect: Rect = Rect(),
                        var rawStart: Long = 0,
                        var rawEnd: Long = -1,
                        var filterId: Int = 0,
                        var speedMode: SpeedMode = SpeedMode.Normal) : BaseEntity(), Parcelable {

    /**
     * True only while a file exists at filePath at the moment of the call.
     */
    fun isValid(): Boolean {
        return File(this.filePath).exists()
    }

    /**
     * With the defaults rawStart 0 and rawEnd -1 this gives -1, so rawEnd must be set before the
     * value means anything.
     */
    val duration: Long get() = rawEnd - rawStart

    /**
     * 返回该视频在时间线上的时长（经过加速、减速处理后）
     */
    val timelineDuration get() = ((this.rawEnd - this.rawStart) / this.speedMode.value).toLong()

    /**
     * The write order here must match the constructor argument order in createFromParcel. The
     * speed mode is written as its enum name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
        parcel.writeInt(if (isFromRecord) 1 else 0)
        parcel.writeInt(rawWidth)
        parcel.writeInt(rawHeight)
        parcel.writeInt(rotation)
        clipRect.writeToParcel(parcel, 0)
        parcel.writeLong(rawStart)
        parcel.writeLong(rawEnd)
        parcel.writeInt(filterId)
        parcel.writeString(speedMode.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class RecordCreator: Parcelable.Creator<RecordEntity> {
        override fun createFromParcel(source: Parcel): RecordEntity {
            // Arguments are evaluated left to right, so the reads follow the write order. A name
            // that is not a SpeedMode constant makes valueOf throw.
            return RecordEntity(
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    Rect.CREATOR.createFromParcel(source),
                    source.readLong(),
                    source.readLong(),
                    source.readInt(),
                    SpeedMode.valueOf(source.readString()!!))
        }

        override fun newArray(size: Int): Array<RecordEntity?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordEntity> = RecordCreator()
    }

}
