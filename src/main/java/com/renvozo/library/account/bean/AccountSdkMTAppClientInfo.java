/*
 * Setter-only bean gathering the app's client id and secret, the host and module client ids,
 * channel, language, network and operator, device identifiers, version data and the current
 * tokens, all as strings. No getters exist, so the values leave it only through reflection-based
 * serialization, under these snake_case field names.
 */
package com.renvozo.library.account.bean;

/**
 * The app, device and session data the account page reads as MTAppClientInfo.
 */
public class AccountSdkMTAppClientInfo extends AccountSdkBaseBean {
    private String client_id;
    private String client_secret;
    private String access_token;
    /**
     * Host and module client ids are separate fields, and the module client has its own secret.
     */
    private String host_client_id;
    private String module_client_id;
    private String module_client_secret;
    private String client_channel_id;
    private String client_language;
    private String client_network;
    private String client_operator;
    /**
     * Device identifiers are stored as given; nothing here checks their format or fills in missing
     * ones.
     */
    private String imei;
    private String android_id;
    private String client_model;
    private String device_name;
    private String client_os;
    private String mac;
    private String iccid;
    /**
     * version and sdk_version are separate values; neither is derived from the other here.
     */
    private String version;
    private String sdk_version;
    private String os_type;
    /**
     * The token times are strings here, while the login beans hold them as longs, so a caller
     * converts first, e.g. String.valueOf(1200) gives "1200".
     */
    private String expires_at;
    private String refresh_token;
    private String refresh_expires_at;
    /**
     * A single string field, not a list; any structure inside it is up to the caller.
     */
    private String access_token_list;

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setHost_client_id(String host_client_id) {
        this.host_client_id = host_client_id;
    }

    public void setModule_client_id(String module_client_id) {
        this.module_client_id = module_client_id;
    }

    public void setModule_client_secret(String module_client_secret) {
        this.module_client_secret = module_client_secret;
    }

    public void setClient_channel_id(String client_channel_id) {
        this.client_channel_id = client_channel_id;
    }

    public void setClient_language(String client_language) {
        this.client_language = client_language;
    }

    public void setClient_network(String client_network) {
        this.client_network = client_network;
    }

    public void setClient_operator(String client_operator) {
        this.client_operator = client_operator;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public void setClient_model(String client_model) {
        this.client_model = client_model;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setClient_os(String client_os) {
        this.client_os = client_os;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public void setExpires_at(String expires_at) {
        this.expires_at = expires_at;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setRefresh_expires_at(String refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    public void setAccess_token_list(String access_token_list) {
        this.access_token_list = access_token_list;
    }
}
