/*
 * Feed item that can travel through an Android Parcel. writeToParcel writes the eleven scalar
 * fields in declaration order, then hands the same Parcel to UserInfo and Voiceover; CREATOR reads
 * everything back in that order.
 */
package com.renvozo.wide.framework.db.entity.feed

import android.os.Parcel
import android.os.Parcelable
import com.renvozo.wide.framework.db.entity.BaseEntity
import com.renvozo.wide.framework.db.entity.userpage.UserInfo

data class RecommendEntity(
        val id: String,
        val title: String,
        val width: Int,
        val height: Int,
        val cover_url: String, // 封面图 url
        val video_url: String,
        val duration: Int,
        var play_counter: Int,
        var share_counter: Int,
        var comment_counter: Int,
        val created_at: String,

        val user: UserInfo,
        val voiceover: Voiceover
) : BaseEntity(), Parcelable {
    /**
     * Sits outside the constructor, so equals, hashCode, copy and the Parcel code skip it, and it
     * is 0 after a round trip.
     */
    var progress = 0

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(cover_url)
        parcel.writeString(video_url)
        parcel.writeInt(duration)
        parcel.writeInt(play_counter)
        parcel.writeInt(share_counter)
        parcel.writeInt(comment_counter)
        parcel.writeString(created_at)
        // Nested objects go inline into this Parcel right after created_at, where createFromParcel
        // expects them.
        user.writeToParcel(parcel, 0)
        voiceover.writeToParcel(parcel, 0)
    }

    companion object CREATOR : Parcelable.Creator<RecommendEntity> {
        override fun createFromParcel(parcel: Parcel): RecommendEntity {
            // Reads must mirror writeToParcel exactly; each !! throws if a string slot holds null.
            return RecommendEntity(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    UserInfo.CREATOR.createFromParcel(parcel) as UserInfo,
                    Voiceover.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<RecommendEntity?> = arrayOfNulls(size)
    }
}
