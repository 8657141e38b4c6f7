package com.renvozo.wide.community.ui.publish.model

import com.renvozo.wide.framework.db.entity.BaseEntity
import com.renvozo.wide.framework.db.entity.userpage.UserInfo

/**
 * The video that video/create made; sharePageLink is filled in by the app.
 */
data class PublishResult(
        val id: String,
        val title: String,
        val user: UserInfo?,
        var sharePageLink: String? = null
) : BaseEntity()
