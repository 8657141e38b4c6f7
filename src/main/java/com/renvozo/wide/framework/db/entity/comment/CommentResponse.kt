/*
 * Bundles three nullable Comment lists, a total count and a cursor string; no property renames its
 * key.
 */
package com.renvozo.wide.framework.db.entity.comment

import com.renvozo.wide.framework.db.entity.BaseEntity

data class CommentResponse(
        val top: List<Comment>?,
        val hot: List<Comment>?,
        val comments: List<Comment>?,
        val total: Long,
        val cursor: String
) : BaseEntity()
