package com.renvozo.webview.core;

/**
 * Receives the value of a script run by CommonWebView.executeJavascript, as JSON text.
 */
public interface JavascriptCallback {
    /**
     * The value is JSON.stringify of the result, so a string arrives quoted.
     */
    void onReceiveValue(String value);
}
