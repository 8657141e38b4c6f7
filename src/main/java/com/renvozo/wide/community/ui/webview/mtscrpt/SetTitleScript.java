package com.renvozo.wide.community.ui.webview.mtscrpt;

import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.wide.community.ui.webview.TopActionBar;

import unnamed.AppResources;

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

            // Sets the parsed title on the top bar that WebViewActivity tagged onto the web view.
            protected void onModelReceived(Model model) {
                Object bar = webView.getTag(AppResources.Id.webview_tag_top_action_community);
                if (model != null && bar instanceof TopActionBar) {
                    ((TopActionBar) bar).setTittle(model.title);
                }
            }
        });
        // Returns false in every case.
        return false;
    }

    public static class Model implements UnProguard {

        public String title;
    }

}
