package com.renvozo.library.account.activity;

import android.app.Activity;

/**
 * TEMPORARY compile stand-in for the first-commit AccountSdkWebViewActivity (issue 16, the web
 * account pages), whose base activity pulls in the whole web view area. Delete this file when
 * issue 16 brings the real one into the build.
 */
public class AccountSdkWebViewActivity extends Activity {
    public static void startWithPath(Activity activity, String clientId, String localPath, String params) {
        throw new UnsupportedOperationException("the account web pages are not built yet (issue 16)");
    }

    public static void startWithExtra(Activity activity, AccountSdkExtra extra, int requestCode) {
        throw new UnsupportedOperationException("the account web pages are not built yet (issue 16)");
    }
}
