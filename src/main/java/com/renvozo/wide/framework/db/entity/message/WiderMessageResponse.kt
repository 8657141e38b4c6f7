/*
 * One page of messages together with the non-null cursor string returned.
 */
package com.renvozo.wide.framework.db.entity.message

import com.renvozo.wide.framework.db.entity.BaseEntity

data class WiderMessageResponse(
        val messages: List<WiderMessage>,
        val cursor: String
) : BaseEntity()
