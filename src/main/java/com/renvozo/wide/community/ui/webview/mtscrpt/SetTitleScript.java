package com.renvozo.wide.community.ui.webview.mtscrpt;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;

public class SetTitleScript extends MTScript {

    private CommonWebView webView;

    public SetTitleScript(CommonWebView webView) {
        // Only the web view is passed up; activity and uri are null, so nothing inherited from
        // MTScript here may depend on them.
        super(null ,webView ,null);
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
