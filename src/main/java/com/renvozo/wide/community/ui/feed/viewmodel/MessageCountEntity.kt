/*
 * Holds a single integer message count as a BaseEntity subclass.
 */
package com.renvozo.wide.community.ui.feed.viewmodel

import com.renvozo.wide.framework.db.entity.BaseEntity

data class MessageCountEntity(val message: Int) : BaseEntity()
