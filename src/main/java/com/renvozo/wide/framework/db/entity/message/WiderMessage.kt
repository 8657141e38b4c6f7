/*
 * Models one message with its sender, optional structured content, raw text, extras and
 * timestamps; is_readed is the only mutable field, so read state can change in place.
 */
package com.renvozo.wide.framework.db.entity.message

import com.renvozo.wide.framework.db.entity.BaseEntity
import com.renvozo.wide.framework.db.entity.userpage.UserInfo

data class WiderMessage(
        val id: Long,
        val type: Int,
        val content: WiderMessageContent?,
        val contentStr: String?,
        val extra: WiderMessageExtra?,
        val from_user: UserInfo,
        var is_readed: Int,
        val is_official: Int,
        val created_at: Long
) : BaseEntity()
{
    /**
     * Known values of type: 1 text, 2 comment, 3 praise.
     */
    companion object {
        /**
         * 文本信息
         */
        const val TYPE_TEXT = 1
        /**
         * 评论
         */
        const val TYPE_COMMENT = 2
        /**
         * 点赞
         */
        const val TYPE_PRAISE = 3
    }
}
