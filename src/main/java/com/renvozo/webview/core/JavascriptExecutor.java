package com.renvozo.webview.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs scripts in the page. A script whose value is wanted reports it through the prompt bridge:
 * the page calls prompt("MTJs:result:&lt;id&gt;", JSON of the value), which CommonWebChromeClient
 * hands to {@link #onResultForScript}.
 */
public class JavascriptExecutor {

    private static final String RESULT_PREFIX = "MTJs:result:";

    private final CommonWebView mWebView;
    private final Map<String, JavascriptCallback> mCallbacks = new HashMap<>();
    private int mNextId;

    JavascriptExecutor(CommonWebView webView) {
        mWebView = webView;
    }

    /** Whether a prompt message carries the value of a script run here. */
    public static boolean isMTJs(String message) {
        return message != null && message.startsWith(RESULT_PREFIX);
    }

    void execute(String script, JavascriptCallback callback) {
        if (callback == null) {
            mWebView.evaluateJavascript(script, null);
            return;
        }
        // Each call gets its own key, such as "MTJs:result:1", then "MTJs:result:2", so scripts
        // running at once keep their own callbacks.
        String key = RESULT_PREFIX + (++mNextId);
        mCallbacks.put(key, callback);
        // The script goes inside JSON.stringify, so it must be a single expression, not
        // statements.
        mWebView.evaluateJavascript("prompt('" + key + "', JSON.stringify(" + script + "));", null);
    }

    /** Hands the value reported by the page to the callback waiting for it, once. */
    public void onResultForScript(String message, String value) {
        // Removing the key makes a repeated or unknown report a no-op.
        JavascriptCallback callback = mCallbacks.remove(message);
        if (callback != null) {
            callback.onReceiveValue(value);
        }
    }
}
