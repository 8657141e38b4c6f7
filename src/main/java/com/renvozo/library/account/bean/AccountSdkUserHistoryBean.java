/*
 * One history entry as plain string fields whose getters and setters store values unchecked: uid,
 * platform, avatar, email, phone with its country code, and screen name.
 */
package com.renvozo.library.account.bean;

/**
 * A user in the sign-in history.
 */
public class AccountSdkUserHistoryBean extends AccountSdkBaseBean {
    /**
     * A String here, though AccountSdkLoginSuccessBean keeps uid as a long, so copying between
     * them needs a conversion such as String.valueOf(42) giving "42".
     */
    private String uid;
    private String platform;
    private String avatar;
    private String email;
    private String phone;
    private String phone_cc;
    private String screen_name;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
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

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

}
