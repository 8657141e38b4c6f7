/*
 * Keeps one module client's id, access and refresh tokens, the two expiry times and a refresh time
 * as plain get/set pairs that neither check nor convert values. AccountSdkLoginConnectBean holds a
 * list of these beside token fields of the same names.
 */
package com.renvozo.library.account.bean;

/**
 * Tokens of one module client.
 */
public class AccountModuleClientBean extends AccountSdkBaseBean {
    private String client_id;
    private String access_token;
    private String refresh_token;
    /**
     * The three long fields stay 0 until set, or when a parsed reply leaves them out.
     */
    private long expires_at;
    private long refresh_expires_at;
    private long refresh_time;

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

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    public long getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(long refresh_time) {
        this.refresh_time = refresh_time;
    }

}
