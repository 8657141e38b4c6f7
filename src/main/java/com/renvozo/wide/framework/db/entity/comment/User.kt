/*
 * Author data nested in Comment; the JSON key nickname maps to nickName, while uid and avatar keep
 * their names.
 */
package com.renvozo.wide.framework.db.entity.comment

import com.google.gson.annotations.SerializedName
import com.renvozo.wide.framework.db.entity.BaseEntity

data class User(
        @SerializedName("uid") val uid: String,
        @SerializedName("nickname") val nickName: String,
        @SerializedName("avatar") val avatar: String
) : BaseEntity()
