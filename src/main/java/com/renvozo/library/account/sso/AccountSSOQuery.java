/*
 * A pair of strings, a package name and an authority, with plain getters and setters and no
 * checks.
 */
package com.renvozo.library.account.sso;

import com.renvozo.library.account.bean.AccountSdkBaseBean;

/**
 * Another app that can share its sign-in.
 */
public class AccountSSOQuery extends AccountSdkBaseBean {
    private String packageName;
    private String authority;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

}
