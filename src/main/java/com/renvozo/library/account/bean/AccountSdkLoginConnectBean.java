/*
 * Mutable holder for one account's sign-in data: each getter and setter returns or stores its
 * field unchanged, so the bean is built field by field and read back as is. Besides the tokens and
 * times it carries the suggested info, user and id as strings, the client id, the platform name, a
 * registration flag and per-module tokens.
 */
package com.renvozo.library.account.bean;

import java.util.List;

/**
 * A signed-in account: its tokens, expiry times (epoch seconds) and user.
 */
public class AccountSdkLoginConnectBean extends AccountSdkBaseBean {
    private String access_token;
    private String refresh_token;
    private long expires_at;
    private long refresh_expires_at;
    /**
     * The three times stay 0 until set; the class neither relates them to each other nor checks
     * their order.
     */
    private long refresh_time;
    private String suggested_info_ex;
    private String user_ex;
    private String id_ex;
    private String client_id;
    private String platform;
    /**
     * Registration flag kept as an int; no value is checked here.
     */
    private int is_register;
    /**
     * May be null. The setter keeps the caller's list itself and the getter returns that same
     * list, so adding to either changes this bean too.
     */
    private List<AccountModuleClientBean> moduleClients;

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

    public String getSuggested_info_ex() {
        return suggested_info_ex;
    }

    public void setSuggested_info_ex(String suggested_info_ex) {
        this.suggested_info_ex = suggested_info_ex;
    }

    public String getUser_ex() {
        return user_ex;
    }

    public void setUser_ex(String user_ex) {
        this.user_ex = user_ex;
    }

    public String getId_ex() {
        return id_ex;
    }

    public void setId_ex(String id_ex) {
        this.id_ex = id_ex;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getIs_register() {
        return is_register;
    }

    public void setIs_register(int is_register) {
        this.is_register = is_register;
    }

    public List<AccountModuleClientBean> getModuleClients() {
        return moduleClients;
    }

    public void setModuleClients(List<AccountModuleClientBean> moduleClients) {
        this.moduleClients = moduleClients;
    }

}
