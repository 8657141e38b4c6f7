/*
 * Serializable category record whose sort defaults to zero and stays mutable.
 */
package com.renvozo.wide.framework.db.entity.aside

import com.renvozo.wide.framework.db.entity.BaseEntity

data class AsideCategory(
    val id: Int,
    val name: String,
    var sort: Int = 0
) : BaseEntity()
