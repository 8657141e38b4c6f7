package com.renvozo.wide.community.ui.webview.mtscrpt;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;

import unnamed.LogUtil;

public class ShareScript extends MTScript {

    public ShareScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override
    public boolean execute() {
        // Parameters arrive asynchronously as Model; only type, image and link are logged, and
        // title and description are ignored.
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            protected void onReceiveValue(Model model) {
                onShareParamsReceived(model);
            }

            protected void onShareParamsReceived(Model model) {
                // Only logs the values; model is dereferenced without a check, so a null value
                // would throw here.
                LogUtil.debug("MTScript", "onReceiveValue() called with: type = [" + model.type + "]" + " image:" + model.image + " link:" + model.link);
            }
        });
        return false;
    }


    public static class Model implements UnProguard {

        /**
         * type is a primitive int, so when the page leaves it out it reads as 0.
         */
        public int type;
        public String image;
        public String title;
        public String description;
        public String link;
    }
}
