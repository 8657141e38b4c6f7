package com.renvozo.webview.core;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The web view library's WebView.
 */
public class CommonWebView extends WebView {
    public CommonWebView(Context context) {
        super(context);
    }
}
