package com.renvozo.webview.listener;

import android.content.Context;

import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * The app's side of the mtcommand scripts: work that the web view library leaves to the app.
 */
public interface MTCommandScriptListener {

    void onWebViewLoadingStateChanged(Context context, boolean loading);

    void onOpenWebViewActivity(Context context, boolean hasSubWebViewUI, String url, String supportWebFeatures,
                               OpenWebViewConfig openWebViewConfig);

    String onDoHttpGetSyncRequest(Context context, String url, HashMap<String, String> params,
                                  NetworkConfig networkConfig);

    /**
     * networkConfig carries the timeout in milliseconds and the extra query parameters; see
     * NetworkConfig.
     */
    String onDoHttpPostSyncRequest(Context context, String url, HashMap<String, String> headers,
                                   HashMap<String, String> params, NetworkConfig networkConfig);

    /** Downloads url to the file target and answers through downloadCallback. */
    void onDownloadFile(Context context, String url, String target, DownloadCallback downloadCallback);

    /** type: the page's parameters (JSON). Return true when the app opens the camera. */
    boolean onOpenCamera(Context context, String type);

    /** type: the page's parameters (JSON). Return true when the app opens the album. */
    boolean onOpenAlbum(Context context, String type);

    void onWebViewShare(Context context, String platformId, String title, String url, String text,
                        ShareCallback shareCallback);

    void onWebViewSharePhoto(Context context, String base64, String type, int rotation, ShareCallback shareCallback);

    void onRequestProxyShowError(Context context, WebView webView, String errorUrl);

    void onWebViewLogEvent(Context context, String category, HashMap<String, String> data);

    void onWebViewBouncesEnableChanged(Context context, boolean enable);

    /**
     * The app calls one of these when the download asked for in onDownloadFile ends.
     */
    interface DownloadCallback {
        void onSuccess();

        void onError();
    }

    /** Handed along with a share request; no share result is reported back yet. */
    interface ShareCallback {
    }
}
