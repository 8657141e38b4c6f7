/*
 * Parcelable record of one publish job: its parameters, state, progress and optional result.
 * writeToParcel and the creator must handle the fields in the same order. The state travels as its
 * enum name, and the result as a Serializable.
 */
package com.renvozo.wide.community.ui.publish.model

import android.os.Parcel
import android.os.Parcelable
import com.renvozo.wide.framework.model.PublishParam

data class PublishInfo(var param: PublishParam,
                       var state: State = State.Publishing,
                       var progress: Int = 0,
                       var result: PublishResult? = null
) :Parcelable{
    /**
     * Derived from param's hashCode, so it changes whenever param is replaced or its hashed fields
     * change.
     */
    val id: Int
        get() = param.hashCode()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(param, flags)
        parcel.writeString(state.name)
        parcel.writeInt(progress)
        parcel.writeSerializable(result)
    }

    override fun describeContents(): Int {
        return 0
    }


    class PublishInfoCreator : Parcelable.Creator<PublishInfo> {
        override fun createFromParcel(parcel: Parcel): PublishInfo {
            return PublishInfo(
                    param = parcel.readParcelable<PublishParam>(PublishInfo::class.java.classLoader)!!,
                    state = State.valueOf(parcel.readString()!!),
                    progress = parcel.readInt(),
                    result = parcel.readSerializable() as PublishResult?
            )
        }

        override fun newArray(size: Int): Array<PublishInfo?> = arrayOfNulls(
                size)

    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublishInfo> = PublishInfoCreator()
    }

}
