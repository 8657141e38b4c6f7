/*
 * CommonWebView.setWebViewClient attaches this client through setCommonWebView; until then every
 * callback finds no web view and no listener. During a page load, onPageStarted clears the error
 * flag and onReceivedError sets it. onPageFinished runs the start-up script, then reports success
 * only if no error arrived since the start.
 */
package com.renvozo.webview.core;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.listener.CommonWebViewListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Routes the URLs a CommonWebView page opens through CommonWebView, runs its start-up script when
 * a page has loaded, and reports page events to its CommonWebViewListener.
 */
public class CommonWebViewClient extends WebViewClient {

    private CommonWebView mCommonWebView;
    /**
     * Set once the start-up script has run. It is consulted only when allowInitJsMoreThanOnce
     * returns false.
     */
    private boolean mInitJsDone;
    private boolean mPageError;

    void setCommonWebView(CommonWebView commonWebView) {
        mCommonWebView = commonWebView;
    }

    /** Whether the start-up script runs on every loaded page, or only on the first. */
    protected boolean allowInitJsMoreThanOnce() {
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With no web view attached this returns false, so the web view loads the URL itself.
        return mCommonWebView != null && mCommonWebView.handleUri(Uri.parse(url));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mPageError = false;
        CommonWebViewListener listener = getListener();
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CommonWebViewListener listener = getListener();
        // If the listener interrupts the first page, mInitJsDone stays false. A subclass allowing
        // only one run then still runs the script on the next page, and skips it on every page
        // after that.
        if (mCommonWebView != null && (allowInitJsMoreThanOnce() || !mInitJsDone)
                && (listener == null || !listener.onInterruptInitJavaScript(mCommonWebView))) {
            mInitJsDone = true;
            mCommonWebView.initJavascript();
        }
        // An error reported between onPageStarted and this call suppresses onPageSuccess. The next
        // onPageStarted clears the flag.
        if (listener != null && !mPageError) {
            listener.onPageSuccess(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mPageError = true;
        CommonWebViewListener listener = getListener();
        if (listener != null) {
            listener.onPageError(view, errorCode, description, failingUrl);
        }
    }

    private CommonWebViewListener getListener() {
        return mCommonWebView == null ? null : mCommonWebView.getCommonWebViewListener();
    }
}
