/*
 * Maps only meta from the reply; any other keys in it are ignored.
 */
package com.renvozo.library.account.bean;

/**
 * Reply of users/update.json.
 */
public class AccountSdkUserBean extends AccountSdkBaseBean {
    private MetaBean meta;

    public MetaBean getMeta() {
        return meta;
    }

    public static class MetaBean extends AccountSdkMetaBean {
    }

}
