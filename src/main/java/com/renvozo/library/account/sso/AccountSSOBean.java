/*
 * A holder of three strings, access token, client id and signature, with plain getters and
 * setters. Nothing is checked, so any field may stay null.
 */
package com.renvozo.library.account.sso;

import com.renvozo.library.account.bean.AccountSdkBaseBean;

/**
 * The token record shared with other apps through the SSO file.
 */
public class AccountSSOBean extends AccountSdkBaseBean {
    private String access_token;
    private String client_id;
    private String sig;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

}
