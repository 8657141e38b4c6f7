package com.renvozo.wide.framework.db.entity.userpage

import com.renvozo.wide.framework.db.entity.BaseEntity

/**
 * A user's place, kept as JSON in the location column.
 */
data class Location(val province: String?, val city: String?) : BaseEntity()
