package com.renvozo.library.account.bean;

/**
 * How the caller wants the native login screen dressed: its title, login type (1 = default) and
 * tick and cursor colours (0 = the SDK's own). Passed as the "accountSdkLoginDataBean" extra.
 */
public class AccountSdkLoginDataBean extends AccountSdkBaseBean {
    /**
     * There are no setters. The values come from the deserialized extra, and absent fields read as
     * null or 0.
     */
    private String title;
    private int type;
    /**
     * Because 0 means "use the SDK's colour", fully transparent black (ARGB 0) cannot be asked
     * for.
     */
    private int tickColor;
    private int cursorColor;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getTickColor() {
        return tickColor;
    }

    public int getCursorColor() {
        return cursorColor;
    }
}
