/*
 * Relays a data-change notice from a web page to the registered scheme callback. When the URI
 * carries handler code, handleUri reads type, index and data from a JSON request the script posts
 * back; otherwise it reads them from the URI query. Both paths end in dispatchUpdate. It also
 * saves the URI's handler parameter in the static handlerValue, which every instance shares and
 * each call overwrites.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONObject;

import unnamed.WebSchemeAction;
import unnamed.ParamsScript;

/**
 * 数据变更通知
 */
public class AccountSdkJsFunAccountUpdate extends WebSchemeAction {

    /**
     * These keys serve both the JSON path and the query path, so changing one renames that field
     * in both.
     */
    private final String typeKey = "type";
    private final String indexKey = "index";
    private final String dataKey = "data";

    public static String handlerKey = "handler";
    public static String handlerValue;

    public static class Model implements UnProguard {
    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        ParamsScript paramsScript = new ParamsScript(activity, webView, uri);
        // This is stored before the branch, so it is updated even when the URI has no handler
        // code.
        handlerValue = getQueryParam(uri, handlerKey);
        if (paramsScript.hasHandlerCode()) {
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(Model model) {
                    handleModel(model);
                }

                @Override
                protected void notify(String request) {
                    String type = null;
                    String index = null;
                    String data = null;

                    // If the JSON constructor throws, all three values stay null and nulls are
                    // still dispatched. A parsed object that lacks a key gives an empty string
                    // from optString instead.
                    try {
                        JSONObject jsonObject = new JSONObject(request);
                        type = jsonObject.optString(typeKey);
                        index = jsonObject.optString(indexKey);
                        data = jsonObject.optString(dataKey);
                    } catch (Exception e) {
                        AccountSdkLog.warn(e.getMessage());
                    }
                    dispatchUpdate(type, index, data);
                }

                // This is empty, so a typed Model delivery dispatches nothing; only the notify
                // override forwards values.
                public void handleModel(Model model) {
                }
            });
        } else {
            dispatchUpdate(getQueryParam(uri, typeKey), getQueryParam(uri, indexKey), getQueryParam(uri, dataKey));
        }
        // Reports the URI as handled on every path, even when no callback exists.
        return true;
    }

    /**
     * Passes the three values to the callback's onRegisterSuccess, and does nothing when no
     * callback is set.
     */
    private void dispatchUpdate(String type, String index, String data) {
        WebSchemeAction.WebSchemeCallback callback = getCallback();
        if (callback != null) {
            callback.onRegisterSuccess(type, index, data);
        }
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onComplete(Uri uri) {

    }
}
