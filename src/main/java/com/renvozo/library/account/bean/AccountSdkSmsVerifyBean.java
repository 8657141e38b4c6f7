/*
 * Carries only meta, so the outcome is read from its code and messages; no response part is
 * mapped.
 */
package com.renvozo.library.account.bean;

/**
 * Reply of common/login_verify_code.json and common/text_verify_code.json.
 */
public class AccountSdkSmsVerifyBean extends AccountSdkBaseBean {
    private MetaBean meta;

    public MetaBean getMeta() {
        return meta;
    }

    public static class MetaBean extends AccountSdkMetaBean {
    }
}
