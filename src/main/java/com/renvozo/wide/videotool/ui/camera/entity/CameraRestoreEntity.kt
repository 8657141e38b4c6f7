/*
 * Holds recovered recording segments plus a list of section longs, and round-trips both through a
 * Parcel. writeToParcel writes each list as a count followed by its items, and ParcelCreator reads
 * them back in that same order, so the two must change together.
 */
package com.renvozo.wide.videotool.ui.camera.entity

import android.os.Parcel
import android.os.Parcelable
import com.renvozo.wide.framework.db.entity.BaseEntity
import com.renvozo.wide.videotool.model.RecordEntity

/**
 * 录制中断恢复结果
 */
data class CameraRestoreEntity(var recordArray: ArrayList<RecordEntity> = arrayListOf(),
                               var sectionList: ArrayList<Long> = arrayListOf()) : BaseEntity(), Parcelable {

    fun isValid(): Boolean {
        if (recordArray.isEmpty()) {
            return false
        }
        // Returns false for an empty list, and otherwise requires every record to pass its own
        // check; e.g. three records with one invalid give 2 != 3, so false.
        return recordArray.filter { it.isValid() }.size == recordArray.size
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(recordArray.size)
        recordArray.forEach {
            it.writeToParcel(dest, 0)
        }
        dest.writeInt(sectionList.size)
        sectionList.forEach {
            dest.writeLong(it)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraRestoreEntity> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<CameraRestoreEntity> {

        override fun createFromParcel(source: Parcel): CameraRestoreEntity {
            val recordArraySize = source.readInt()
            val recordArray = ArrayList<RecordEntity>(recordArraySize)
            repeat(recordArraySize) {
                recordArray.add(RecordEntity.CREATOR.createFromParcel(source) as RecordEntity)
            }
            val sectionListSize = source.readInt()
            val sectionList = ArrayList<Long>(sectionListSize)
            repeat(sectionListSize) {
                sectionList.add(source.readLong())
            }
            return CameraRestoreEntity(recordArray, sectionList)
        }

        override fun newArray(size: Int): Array<CameraRestoreEntity?> {
            return arrayOfNulls(size)
        }
    }
}
