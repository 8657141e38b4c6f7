/*
 * Comment record read through Gson: each property binds to the JSON key named in its
 * @SerializedName, and parent nests one more Comment or is null.
 */
package com.renvozo.wide.framework.db.entity.comment

import com.google.gson.annotations.SerializedName
import com.renvozo.wide.framework.db.entity.BaseEntity

data class Comment(
        @SerializedName("id") val id: Long,
        @SerializedName("content") val content: String,
        @SerializedName("user") val user: User,
        @SerializedName("likes") var likes: Int,
        @SerializedName("is_like") var isLike: Int,
        @SerializedName("parent") val parent: Comment?,
        @SerializedName("created_at") val createdAt: Long
) : BaseEntity()
