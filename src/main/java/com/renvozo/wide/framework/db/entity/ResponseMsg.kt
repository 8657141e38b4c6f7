package com.renvozo.wide.framework.db.entity

/**
 * Outcome of a submit: code 0 on success, else the error's code and msg.
 */
class ResponseMsg() : BaseEntity() {
    var code: Int = 0
    var msg: String? = null

    /**
     * Only code and msg are copied. The error text is dropped.
     */
    constructor(errorMsg: ErrorMsg) : this() {
        code = errorMsg.code
        msg = errorMsg.msg
    }
}
