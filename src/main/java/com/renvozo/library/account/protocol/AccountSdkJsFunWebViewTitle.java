/*
 * Reads a page title from a web page and shows it through the scheme callback. With handler code
 * in the URI, the title comes from the text field of the model that ParamsScript fetches;
 * otherwise it is the "text" query parameter. Both paths go through showTitle, which drops empty
 * titles.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import unnamed.WebSchemeAction;
import unnamed.ParamsScript;

/**
 * webView 内页标题读取
 *
 */
public class AccountSdkJsFunWebViewTitle extends WebSchemeAction {

    /**
     * This query key is used only on the non-script path; the script path reads Model.text.
     */
    private final String titleKey = "text";

    public static class Model implements UnProguard {
        public String text;
    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        ParamsScript paramsScript = new ParamsScript(activity, webView, uri);
        if (paramsScript.hasHandlerCode()) {
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(Model model) {
                    handleModel(model);
                }

                public void handleModel(Model model) {
                    // A null model is ignored, and the callback is not called.
                    if (model == null) {
                        return;
                    }
                    showTitle(model.text);
                }
            });
        } else {
            showTitle(getQueryParam(uri, titleKey));
        }
        // Reports the URI as handled on every path, even when the title was empty and nothing was
        // shown.
        return true;
    }

    private void showTitle(String title) {
        // Null and "" are both skipped, so an empty title is never sent to onMessage.
        if (!TextUtils.isEmpty(title)) {
            WebSchemeAction.WebSchemeCallback callback = getCallback();
            if (callback != null) {
                callback.onMessage(title);
            }
        }
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onComplete(Uri uri) {

    }
}
