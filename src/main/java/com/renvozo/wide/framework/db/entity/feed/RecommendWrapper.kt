/*
 * Pairs a list of RecommendEntity items with a cursor string.
 */
package com.renvozo.wide.framework.db.entity.feed

import com.renvozo.wide.framework.db.entity.BaseEntity

data class RecommendWrapper(val list: List<RecommendEntity>, val cursor: String) : BaseEntity()
