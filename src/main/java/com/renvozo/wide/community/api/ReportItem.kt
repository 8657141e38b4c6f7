package com.renvozo.wide.community.api

import com.renvozo.wide.framework.db.entity.BaseEntity

/**
 * One report reason from report/reasons; code is sent back as reason_code.
 */
data class ReportItem(val code: Int, val reason: String) : BaseEntity()
