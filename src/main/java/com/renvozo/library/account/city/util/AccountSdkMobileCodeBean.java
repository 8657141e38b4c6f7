package com.renvozo.library.account.city.util;

import java.io.Serializable;

/**
 * A country's name and calling code, as picked in AccountSdkMobilePhoneCodeActivity.
 */
public class AccountSdkMobileCodeBean implements Serializable {
    /**
     * Serializable so it can go in an Intent extra; the list adds a plus sign only to its labels.
     */
    private final String name;
    private final String code;

    public AccountSdkMobileCodeBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
