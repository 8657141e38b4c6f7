package com.renvozo.library.account.bean;

/**
 * The `meta` part of an account server reply: its code and messages. Each reply bean's nested
 * MetaBean is this.
 */
public class AccountSdkMetaBean extends AccountSdkBaseBean {
    /**
     * A missing code reads 0, the same as an explicit 0.
     */
    private int code;
    private String msg;
    private String error;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }
}
