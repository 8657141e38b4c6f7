/*
 * Passes the country a web page selected to the scheme callback. It records the URI's handler
 * parameter in the static handlerValue, which all instances share. It always fetches params
 * through ParamsScript, with no handler-code check and no query fallback.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import unnamed.WebSchemeAction;
import unnamed.ParamsScript;

/**
 * 返回选择的国家/地区
 *
 */
public class AccountSdkJsFunSelectCountryCodes extends WebSchemeAction {

    public static String handlerKey = "handler";
    public static String handlerValue;

    public static class Model implements UnProguard {
        /**
         * Read by handleModel and passed to the callback as it is, null included.
         */
        public String country;
    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        handlerValue = getQueryParam(uri, handlerKey);
        ParamsScript paramsScript = new ParamsScript(activity, webView, uri);
        paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                handleModel(model);
            }

            public void handleModel(Model model) {
                // A null model ends the call without notifying the callback.
                if (model == null) {
                    return;
                }
                WebSchemeAction.WebSchemeCallback callback = getCallback();
                if (callback != null) {
                    // The selected country is passed to the callback's onErrorMessage, and nothing
                    // happens when no callback is set.
                    callback.onErrorMessage(model.country);
                }
            }
        });
        return true;
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onComplete(Uri uri) {

    }
}
