/*
 * Flat record of a saved account: uid, platform and client id, the tokens with their expiry and
 * refresh times, the registration flag and profile fields, each with a getter and a setter. The
 * nested user works differently: it has only a getter here, so it is set only when this bean is
 * parsed from data, and inside it only the four assoc fields can change afterwards. Phone, country
 * code, avatar, email and screen name therefore exist twice, flat and in user, and nothing here
 * keeps the two copies alike.
 */
package com.renvozo.library.account.bean;

/**
 * A saved account, with its tokens.
 */
public class AccountSdkLoginSuccessBean extends AccountSdkBaseBean {
    /**
     * A long here, while AccountSdkUserHistoryBean keeps uid as a String, so moving between them
     * needs a conversion, e.g. 42 becomes "42".
     */
    private long uid;
    private String platform;
    private String client_id;
    private String access_token;
    private String refresh_token;
    private long expires_at;
    private long refresh_expires_at;
    private long refresh_time;
    private int is_register;
    private String phone;
    private String phone_cc;
    private String avatar;
    private String email;
    private String screen_name;
    /**
     * Null when the parsed data carried no user; there is no setter.
     */
    private UserBean user;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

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

    public int getIs_register() {
        return is_register;
    }

    public void setIs_register(int is_register) {
        this.is_register = is_register;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_cc() {
        return phone_cc;
    }

    public void setPhone_cc(String phone_cc) {
        this.phone_cc = phone_cc;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public UserBean getUser() {
        return user;
    }

    /** The reply's "user" part, with every field it is handed on with. */
    public static class UserBean extends AccountSdkBaseBean {
        /**
         * id and the profile fields have neither getters nor setters, so they keep whatever
         * parsing gave them and can be read only through serialization.
         */
        private long id;
        private String screen_name;
        private String avatar;
        private String phone;
        private String phone_cc;
        private String email;
        private String assoc_phone;
        private String assoc_phone_cc;
        private String assoc_uid;
        private String assoc_phone_encoded;

        /**
         * Lets a newly bound phone be written into the saved user, using the same four fields as
         * AccountSdkAssocPhoneBean's response.
         */
        public void setAssoc_phone(String assoc_phone) {
            this.assoc_phone = assoc_phone;
        }

        public void setAssoc_phone_cc(String assoc_phone_cc) {
            this.assoc_phone_cc = assoc_phone_cc;
        }

        public void setAssoc_uid(String assoc_uid) {
            this.assoc_uid = assoc_uid;
        }

        public void setAssoc_phone_encoded(String assoc_phone_encoded) {
            this.assoc_phone_encoded = assoc_phone_encoded;
        }
    }
}
