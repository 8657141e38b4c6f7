/*
 * Maps the reply as getter-only beans: meta holds the code and messages, and response holds the
 * new access and refresh tokens, their expiry times, a refresh time and the need_phone flag.
 */
package com.renvozo.library.account.bean;

/**
 * Reply of oauth/refresh_token.json.
 */
public class AccountSdkRefreshTokenBean extends AccountSdkBaseBean {
    private MetaBean meta;
    private ResponseBean response;

    public MetaBean getMeta() {
        return meta;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class MetaBean extends AccountSdkMetaBean {
    }

    public static class ResponseBean extends AccountSdkBaseBean {
        private String access_token;
        private String refresh_token;
        private long expires_at;
        private long refresh_expires_at;
        private long refresh_time;
        /**
         * false when the reply leaves the key out, just as the three times are then 0.
         */
        private boolean need_phone;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public long getExpires_at() {
            return expires_at;
        }

        public long getRefresh_expires_at() {
            return refresh_expires_at;
        }

        public long getRefresh_time() {
            return refresh_time;
        }

        public boolean isNeed_phone() {
            return need_phone;
        }

    }

}
