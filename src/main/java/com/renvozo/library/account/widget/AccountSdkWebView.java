package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.renvozo.webview.core.CommonWebView;

/**
 * The account pages' web view.
 */
public class AccountSdkWebView extends CommonWebView {

    /**
     * Only the layout constructor exists, so this view is inflated from XML rather than built with
     * a context alone.
     */
    public AccountSdkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In compatible mode a secure page may load insecure content the way older web views did.
     */
    public void setUseCompatibleMode(boolean compatible) {
        ((android.webkit.WebView) getView()).getSettings().setMixedContentMode(compatible
                ? WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
}
