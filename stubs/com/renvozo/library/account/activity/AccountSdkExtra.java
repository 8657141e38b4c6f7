package com.renvozo.library.account.activity;

/**
 * TEMPORARY compile stand-in for the first-commit AccountSdkExtra (issue 16), which needs the web view
 * library (issue 14). Delete this file when the real one is built.
 */
public class AccountSdkExtra {
    public String url;
    public boolean mIsLocalUrl;
    public String mLocalModular;
    public boolean mIsInitMTAppClientInfo;
    public String mLocalModularAssetsPath;
    public boolean mIsInvisibleActivity;

    public AccountSdkExtra(String clientId) {
    }

    public static String getAccountLocalBaseUrl() {
        throw new UnsupportedOperationException("the account web pages are not built yet (issue 16)");
    }
}
