package com.renvozo.webview.core;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;

import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.mtscript.WebH5Config;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.Utils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import unnamed.WebEnv;

/**
 * The app's web view: runs pages with JavaScript, hands the URLs a page opens to the app's listener,
 * then to the built-in mtcommand scripts, then to the app or the system as an unknown scheme, and runs
 * scripts in the page ({@link #executeJavascript}).
 */
public class CommonWebView extends WebView {

    private static final String MT_COMMAND_SCHEME = "mtcommand";

    private static boolean sWriteLog;

    JavascriptExecutor mJavascriptExecutor = new JavascriptExecutor(this);

    private CommonWebViewListener mCommonWebViewListener;
    private MTCommandScriptListener mMTCommandScriptListener;
    private String mExtData;

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting both clients through the overrides below links each one back to this view.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new CommonWebViewClient());
        setWebChromeClient(new CommonWebChromeClient());
        ((android.webkit.WebView) getView()).setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // The listener may claim a download by returning true; otherwise an app chosen by
                // the system opens the URL.
                if (mCommonWebViewListener == null || !mCommonWebViewListener.onInterruptDownloadStart(url,
                        userAgent, contentDisposition, mimetype, contentLength)) {
                    openBySystem(Uri.parse(url));
                }
            }
        });
    }

    public static void initEnvironment(Application application) {
        WebEnv.init(application);
    }

    public static void setWriteLog(boolean writeLog) {
        sWriteLog = writeLog;
    }

    public static boolean isWriteLog() {
        return sWriteLog;
    }

    /** No H5 folder is configured: modules go to the default one. */
    public static WebH5Config getWebH5Config() {
        return null;
    }

    public static boolean getIsForDeveloper() {
        return false;
    }

    public static boolean getIsForTest() {
        return false;
    }

    /** Hosts trusted besides the built-in ones: none. */
    public static ArrayList<String> getExtraHostWhiteList() {
        return null;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Any CommonWebViewClient, including one a caller sets later, gets this view linked before
        // use.
        if (client instanceof CommonWebViewClient) {
            ((CommonWebViewClient) client).setCommonWebView(this);
        }
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof CommonWebChromeClient) {
            ((CommonWebChromeClient) client).setCommonWebView(this);
        }
        super.setWebChromeClient(client);
    }

    public void setCommonWebViewListener(CommonWebViewListener listener) {
        mCommonWebViewListener = listener;
    }

    CommonWebViewListener getCommonWebViewListener() {
        return mCommonWebViewListener;
    }

    public void setMTCommandScriptListener(MTCommandScriptListener listener) {
        mMTCommandScriptListener = listener;
    }

    public MTCommandScriptListener getMTCommandScriptListener() {
        return mMTCommandScriptListener;
    }

    /** With false a long press on the page (the gesture that offers to save an image) does nothing. */
    public void setIsCanSaveImageOnLongPress(boolean canSave) {
        getView().setLongClickable(canSave);
    }

    public void request(String url, Map<String, String> headers) {
        if (headers == null) {
            loadUrl(url);
        } else {
            loadUrl(url, headers);
        }
    }

    public void request(String url, String modular, String modularAssetsPath, String extData) {
        request(url, modular, modularAssetsPath, extData, null);
    }

    /**
     * Loads url; extData reaches the page as window.MTAppExtData. With a modular, its H5 files are
     * unpacked first (from modularAssetsPath or a downloaded update) and the page loads after that.
     */
    public void request(final String url, String modular, String modularAssetsPath, String extData,
                        final Map<String, String> headers) {
        // Stored before any loading so initJavascript sees it on both paths, the direct one
        // included.
        mExtData = extData;
        if (TextUtils.isEmpty(modular)) {
            request(url, headers);
            return;
        }
        MTCommandWebH5Utils.checkModularUpdateIfNeed(modular, modularAssetsPath,
                new MTCommandWebH5Utils.IOnWebViewModularUncompressListener() {
                    @Override
                    public void onWebViewModularUncompressStatusChange(int status, boolean changeByZip) {
                        // Success and failure both load the page, so a failed unpack still shows
                        // the URL; other statuses are ignored.
                        if (status == MTCommandWebH5Utils.MODULAR_UNCOMPRESS_SUCCESS
                                || status == MTCommandWebH5Utils.MODULAR_UNCOMPRESS_FAILED) {
                            // post moves the load onto this view's thread, whichever thread
                            // reports the status.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    request(url, headers);
                                }
                            });
                        }
                    }
                });
    }

    /** Runs script in the page; callback, if any, gets its value as JSON text. */
    public void executeJavascript(String script, JavascriptCallback callback) {
        mJavascriptExecutor.execute(script, callback);
    }

    /** The start-up script run when a page has loaded: it hands the page the extra data. */
    void initJavascript() {
        // JSONObject.quote turns the text into a script string literal: a"b becomes "a\"b", with
        // the inner quote escaped.
        executeJavascript("window.MTAppExtData = " + (mExtData == null ? "null" : JSONObject.quote(mExtData)), null);
    }

    /**
     * Decides a URL the page navigates to; true when it was handled here, false to load it as a page.
     */
    boolean handleUri(Uri uri) {
        // The listener sees every URL first, http ones included; returning true ends handling
        // here.
        if (mCommonWebViewListener != null && mCommonWebViewListener.onInterruptExecuteScript(this, uri)) {
            return true;
        }
        String scheme = uri.getScheme();
        // Web schemes are compared case-insensitively and go back to the view to load as a page.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
            return false;
        }
        MTScript script = createBuiltInScript(uri);
        if (script != null) {
            script.execute();
            return true;
        }
        // Unknown schemes the listener declines go to the system; true is returned either way, so
        // the view never loads them.
        if (mCommonWebViewListener == null || !mCommonWebViewListener.onExecuteUnKnownScheme(this, uri)) {
            openBySystem(uri);
        }
        return true;
    }

    private MTScript createBuiltInScript(Uri uri) {
        // Only mtcommand URLs with a host are built-in; the host is lowercased, so OpenAlbum and
        // openalbum match alike.
        if (!MT_COMMAND_SCHEME.equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null) {
            return null;
        }
        // Outside an Activity context the scripts get a null activity.
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        switch (uri.getHost().toLowerCase()) {
            case "openalbum":
                return new MTCommandOpenAlbumScript(activity, this, uri);
            case "opencamera":
                return new MTCommandOpenCameraScript(activity, this, uri);
            default:
                return null;
        }
    }

    private void openBySystem(Uri uri) {
        try {
            // NEW_TASK lets a non-Activity context start the activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Utils.e("CommonWebView", "no app opens " + uri);
        }
    }
}
