/*
 * Pairs a user with an optional video id and cover URL, both nullable.
 */
package com.renvozo.wide.framework.db.entity.message

import com.renvozo.wide.framework.db.entity.BaseEntity
import com.renvozo.wide.framework.db.entity.userpage.UserInfo

data class VideoCommunityMsg(
        val user: UserInfo,
        val video_id: String?,
        val cover_url: String?
) : BaseEntity()
