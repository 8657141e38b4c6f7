// Stands in for QQ's open SDK (com.tencent.tauth.Tencent), which is not served. Without the QQ
// app it answers as the SDK does (error -6, not installed); with it, a share completes at once.
// Sign-in answers "not signed in" unless a test sets signedInToken; the last share's
// parameters are kept in shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static String signedInToken;
    public static Bundle shared;
    private final Context context;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context.getApplicationContext());
    }

    private boolean isQqInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shared = params;
        if (!isQqInstalled()) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
        } else {
            listener.onComplete(new JSONObject());
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (!isQqInstalled() || signedInToken == null) {
            listener.onError(new UiError(-1, "not signed in", null));
            return -1;
        }
        try {
            listener.onComplete(new JSONObject().put("access_token", signedInToken)
                    .put("openid", "openid-" + signedInToken).put("expires_in", "7776000"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }
}
