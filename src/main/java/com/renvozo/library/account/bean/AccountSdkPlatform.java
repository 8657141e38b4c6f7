package com.renvozo.library.account.bean;

/**
 * Third-party sign-in platforms, with the name the account server uses for each.
 */
public enum AccountSdkPlatform {
    QQ("qq"),
    /**
     * The server names differ from the constant names (SINA → "weibo", WECHAT → "weixin"), so send
     * getValue(), not name().
     */
    SINA("weibo"),
    WECHAT("weixin"),
    FACEBOOK("facebook"),
    GOOGLE("google");

    private final String value;

    AccountSdkPlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
