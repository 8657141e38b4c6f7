/*
 * Holds the status block that BaseResponse wraps around each payload.
 */
package com.renvozo.wide.framework.db.entity

data class MetaData(val code: Int, val msg: String, val error: String, val request_uri: String, val sig: Boolean) :
    BaseEntity()
