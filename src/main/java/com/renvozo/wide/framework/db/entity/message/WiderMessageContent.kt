/*
 * Optional payload of a message, which may hold a comment, a community video, both or neither.
 */
package com.renvozo.wide.framework.db.entity.message

import com.renvozo.wide.framework.db.entity.BaseEntity
import com.renvozo.wide.framework.db.entity.comment.Comment

data class WiderMessageContent(
        val comment: Comment?,
        val video: VideoCommunityMsg?
) : BaseEntity()
