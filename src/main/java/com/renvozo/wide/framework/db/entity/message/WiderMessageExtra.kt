/*
 * Extra message data as nullable strings for a cover, video, user, video URL and schema.
 */
package com.renvozo.wide.framework.db.entity.message

import com.renvozo.wide.framework.db.entity.BaseEntity

data class WiderMessageExtra(
        val cover_url: String?,
        val video_id: String?,
        val uid: String?,
        val video_url: String?,
        val schema: String?
) : BaseEntity()
