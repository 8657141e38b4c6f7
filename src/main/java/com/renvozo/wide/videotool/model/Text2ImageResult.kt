/*
 * Reports whether a text-to-image step succeeded, along with the resulting width and height.
 * Factory methods build the success and failure cases, and Parcelable support lets the result be
 * passed between components.
 */
package com.renvozo.wide.videotool.model

import android.os.Parcel
import android.os.Parcelable

import com.renvozo.wide.framework.db.entity.BaseEntity

data class Text2ImageResult(var isSuc: Boolean,
                            var width: Int,
                            var height: Int) : BaseEntity(),
                                                Parcelable {

    companion object {

        /**
         * Always builds a non-null success result, even though the return type is nullable.
         */
        fun create(width: Int, height: Int): Text2ImageResult? {
            return Text2ImageResult(true, width, height)
        }

        /**
         * Failure is marked by isSuc set to false, with width and height both zero.
         */
        fun createFailure(): Text2ImageResult? {
            return Text2ImageResult(false, 0, 0)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Text2ImageResult> = Text2ImageResultCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The boolean travels as an int, 1 for true, and any non-zero value is read back as true.
        parcel.writeInt(if (this.isSuc) 1 else 0)
        parcel.writeInt(this.width)
        parcel.writeInt(this.height)
    }

    class Text2ImageResultCreator : Parcelable.Creator<Text2ImageResult> {
        override fun createFromParcel(source: Parcel): Text2ImageResult {
            // The reads run left to right and so match the write order: isSuc, width, height.
            return Text2ImageResult(source.readInt() != 0, source.readInt(), source.readInt())
        }

        override fun newArray(size: Int): Array<Text2ImageResult?> {
            return arrayOfNulls(size)
        }
    }

}
