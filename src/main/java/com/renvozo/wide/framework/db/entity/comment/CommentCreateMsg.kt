/*
 * Wraps a single comment_id value, bound through @SerializedName and held as a String.
 */
package com.renvozo.wide.framework.db.entity.comment

import com.google.gson.annotations.SerializedName
import com.renvozo.wide.framework.db.entity.BaseEntity

class CommentCreateMsg(
        @SerializedName("comment_id") val commentId: String
) : BaseEntity()
