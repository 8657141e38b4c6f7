package com.renvozo.library.account.protocol;

import android.content.Context;

/**
 * TEMPORARY compile stand-in for the first-commit AccountSdkJsFunLoginAuth (issue 16), which needs the
 * web view library (issue 14). Delete this file when the real one is built.
 */
public class AccountSdkJsFunLoginAuth {
    public static String buildCallbackUrl(String params, int action, String webConfigUrl, Context context) {
        throw new UnsupportedOperationException("the account web pages are not built yet (issue 16)");
    }

    public static String buildLoginPayload(int action, String externalToken, String refreshToken, String expiresIn, String platform) {
        throw new UnsupportedOperationException("the account web pages are not built yet (issue 16)");
    }
}
