/*
 * Maps the reply as getter-only beans: meta holds the code and messages, and response holds just
 * the access token, which is null when the reply lacks it.
 */
package com.renvozo.library.account.bean;

/**
 * Reply of the fuzzy (web) token request.
 */
public class AccountSdkFuzzyTokenBean extends AccountSdkBaseBean {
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

        public String getAccess_token() {
            return access_token;
        }

    }

}
