package com.renvozo.wide.framework.db.entity

/**
 * A failed request as handed to ResponseHandler.onError: the server's meta code, msg and error, or
 * a local transport code (202, 203, 300, 400).
 */
class ErrorMsg : BaseEntity() {
    /**
     * This stays 0 unless set. msg and error may stay null.
     */
    var code: Int = 0
    var msg: String? = null
    var error: String? = null
}
