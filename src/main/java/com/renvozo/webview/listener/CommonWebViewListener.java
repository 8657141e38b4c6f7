package com.renvozo.webview.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * What the app is told about a CommonWebView's page, and where it may take over a URL first.
 */
public interface CommonWebViewListener {

    /** Return true to keep CommonWebView from running its start-up script on the loaded page. */
    boolean onInterruptInitJavaScript(CommonWebView webView);

    /** Return true when the app handles the download itself; otherwise the system opens the URL. */
    boolean onInterruptDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                     long contentLength);

    /** Asked first for every URL the page navigates to; return true to consume it. */
    boolean onInterruptExecuteScript(CommonWebView webView, Uri uri);

    /** Asked for a non-web URL no built-in script handles; return true to consume it, else the system opens it. */
    boolean onExecuteUnKnownScheme(CommonWebView webView, Uri uri);

    /**
     * CommonWebViewClient clears its page-error state before this is called.
     */
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    /**
     * Called only when no onPageError came since the page started, and after the start-up script
     * had its chance to run.
     */
    void onPageSuccess(WebView webView, String url);

    /**
     * Once this is called, the same page's load does not report onPageSuccess.
     */
    void onPageError(WebView webView, int errorCode, String description, String failingUrl);
}
