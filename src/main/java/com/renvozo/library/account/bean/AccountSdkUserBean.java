package com.renvozo.library.account.bean;

/**
 * Reply of users/update.json.
 */
public class AccountSdkUserBean extends AccountSdkBaseBean {
    private MetaBean meta;

    public MetaBean getMeta() {
        return meta;
    }

    public static class MetaBean extends AccountSdkBaseBean {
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

}
