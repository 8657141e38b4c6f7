package com.renvozo.wide.community.ui.webview.mtscrpt;

import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;

public class SetTitleScript extends MTScript {

    private CommonWebView webView;

    public SetTitleScript(CommonWebView webView, Uri uri) {
        // The activity is null, so nothing inherited from MTScript here may depend on it.
        super(null ,webView ,uri);
        this.webView = webView;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override
    public boolean execute() {
        // The page's parameters are parsed into Model and handed over asynchronously; execute
        // itself does not wait for them.
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            protected void onReceiveValue(Model model) {
                onModelReceived(model);
            }

            // Receives the parsed title; it currently does nothing with it.
            protected void onModelReceived(Model model) {

            }
        });
        // Returns false in every case.
        return false;
    }

    public static class Model implements UnProguard {

        public String title;
    }

}
