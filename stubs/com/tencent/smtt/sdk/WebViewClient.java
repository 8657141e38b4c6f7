/* Stand-in for X5's sdk.WebViewClient (not served): the callbacks this app overrides; WebView relays them from android.webkit. */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    /** Return true to handle the URL yourself; false lets the WebView load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /** Main-frame load errors. */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
