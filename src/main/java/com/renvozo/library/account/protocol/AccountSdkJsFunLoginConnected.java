/*
 * Completes a login from data a web page supplies. handleUri rejects a null activity. It then
 * reads data, type and toggle either from a JSON request the script posts back, when the URI has
 * handler code, or from the URI query. Both paths parse the numbers with defaults of type 1 and
 * toggle 0, then call connect. connect passes non-empty data and the type to
 * AccountLoginSuccessUtil.handleLoginSuccess.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONObject;

import unnamed.WebSchemeAction;
import unnamed.ParamsScript;
import unnamed.AccountLoginSuccessUtil;

public class AccountSdkJsFunLoginConnected extends WebSchemeAction {

    public static class Model implements UnProguard {
    }

    @Override
    public boolean handleUri(Uri uri, final Activity activity, CommonWebView webView) {
        if (activity == null) {
            // Returning false leaves the URI unhandled, because connect needs an activity.
            return false;
        }
        ParamsScript paramsScript = new ParamsScript(activity, webView, uri);
        if (paramsScript.hasHandlerCode()) {
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(Model model) {
                    handleModel(model);
                }

                @Override
                protected void notify(String request) {
                    String data = null;
                    int type = 1;
                    int toggle = 0;
                    // One try covers both number parses, so a failure on type skips toggle. For
                    // example, {"data":"x","type":"","toggle":"1"} throws on the empty type and
                    // leaves type 1 and toggle 0. A missing key gives "" from optString, which
                    // parseInt also rejects.
                    try {
                        JSONObject jsonObject = new JSONObject(request);
                        data = jsonObject.optString("data");
                        type = Integer.parseInt(jsonObject.optString("type"));
                        toggle = Integer.parseInt(jsonObject.optString("toggle"));
                    } catch (Exception e) {
                        AccountSdkLog.warn(e.getMessage());
                    }
                    connect(activity, data, type, toggle);
                }

                public void handleModel(Model model) {
                }
            });
        } else {
            String data = getQueryParam(uri, "data");
            String strType = getQueryParam(uri, "type");
            String strToggle = getQueryParam(uri, "toggle");
            int type = 1;
            int toggle = 0;
            // Separate tries let each number fall back on its own, so a bad type still lets
            // toggle=1 through.
            try {
                type = Integer.parseInt(strType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                toggle = Integer.parseInt(strToggle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            connect(activity, data, type, toggle);
        }
        return true;
    }

    final void connect(Activity activity, String data, int type, int toggle) {
        AccountSdkLog.debug("loginConnected:" + data);
        // Null or empty data, as after a failed JSON parse, skips the login entirely. The call
        // passes fixed values 0 and "" along with the data and type.
        if (!TextUtils.isEmpty(data)) {
            AccountLoginSuccessUtil.handleLoginSuccess(activity, 0, "", data, type);
        }
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onComplete(Uri uri) {

    }
}
