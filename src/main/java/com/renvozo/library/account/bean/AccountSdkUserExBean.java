/*
 * Only phone and its country code have setters; id, screen name and avatar keep the values parsing
 * gave them.
 */
package com.renvozo.library.account.bean;

/**
 * The signed-in user as stored in ACCOUNT_TABLE's PREFERENCES_KEY_USER.
 */
public class AccountSdkUserExBean extends AccountSdkBaseBean {
    private long id;
    private String screen_name;
    private String avatar;
    private String phone;
    private String phone_cc;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_cc(String phone_cc) {
        this.phone_cc = phone_cc;
    }
}
