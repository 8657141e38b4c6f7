package com.renvozo.library.account.sso;

/**
 * An SSO token of another app: its client id and access token.
 */
public class AccountTokenBean {
    /**
     * Unlike AccountSSOBean there is no sig, and this does not extend AccountSdkBaseBean.
     */
    private String client_id;
    private String access_token;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
