/*
 * Builds an AccountSdkExtra for a local page or a remote URL and launches the account web activity
 * with it. startWithExtra picks the visible or the transparent activity and whether a result is
 * expected.
 */
package com.renvozo.library.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

import unnamed.AccountSdkLogger;

public class AccountSdkWebViewActivity extends BaseAccountSdkWebViewActivity {
    private static String customBaseUrl;

    /**
     * @param localPath 本地页面路径
     * @param params  前面包含 ? 比如： ?uid=1&token=xxxx
     */
    public static void startWithPath(Activity activity, String clientId, String localPath, String params) {
        AccountSdkExtra extra = new AccountSdkExtra(clientId);
        // An empty path falls back to index.html.
        if (!TextUtils.isEmpty(localPath)) {
            extra.url = buildLocalUrl(localPath);
        } else {
            extra.url = buildLocalUrl("index.html");
        }
        if(!TextUtils.isEmpty(params)) {
            // The params string is appended as is, so it must carry its own "?". For example,
            // "a.html" with "?uid=1" ends in "a.html?uid=1".
            extra.url = extra.url + params;
        }

        extra.mCurClientId = clientId;
        AccountSdkLogger.record(extra);
        startWithExtra(activity, extra, -1);
    }

    /**
     * @param requestCode 小于 0 不回调
     */
    public static void startWithExtra(Activity activity, AccountSdkExtra extra, int requestCode) {
        // An invisible extra opens the transparent activity; otherwise this one opens.
        Intent intent = new Intent(activity, extra.mIsInvisibleActivity ? AccountSdkWebViewTransActivity.class : AccountSdkWebViewActivity.class);

        try {
            intent.putExtra(AccountSdkExtra.class.getSimpleName(), extra);
        } catch (Exception e) {
            // If putExtra throws, it retries once with the extra's class loader set.
            intent.setExtrasClassLoader(AccountSdkExtra.class.getClassLoader());
            intent.putExtra(AccountSdkExtra.class.getSimpleName(), extra);
        }
        // A negative requestCode starts the activity without a result callback.
        if(requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void startRemoteUrl(Activity activity, String url) {
        AccountSdkExtra extra = new AccountSdkExtra(AccountSdk.getClientId());
        extra.url = url;
        extra.mIsLocalUrl = false;
        startWithExtra(activity, extra, -1);
    }

    @Deprecated
    public static String buildLocalUrl(String path) {
        if(TextUtils.isEmpty(customBaseUrl)) {
            return "file://" + MTCommandWebH5Utils.getAbsoluteIndexPath("MTAccountWebUI", path);
        }

        return customBaseUrl + path;
    }

    @Deprecated
    public static String getCustomBaseUrl() {
        return customBaseUrl;
    }
}
