/*
 * Wraps the X5 WebView with scrollbars hidden, video playback parameters applied, and an HTTP
 * proxy that can be set and reverted. Every constructor runs the same initialization after the
 * superclass constructor. Behavior forks on whether the X5 extension is available. isSystemCore
 * treats a null extension as the system engine. The video setup, both proxy methods and the core
 * description branch on that check, and the proxy methods also branch on the SDK level.
 */
package com.renvozo.webcore;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

import unnamed.WebLogger;
import unnamed.ProxyUtils;

/**
 * 封装了腾讯X5Web内核
 */
public class MTWebView extends WebView {

    public MTWebView(Context context) {
        // Delegates with a null attribute set, so the two-argument constructor runs the
        // initialization.
        this(context, null);
    }

    public MTWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebView(context, attributeSet);
    }

    public MTWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initWebView(context, attributeSet);
    }

    public MTWebView(Context context, AttributeSet attributeSet, int defStyle, boolean privateBrowsing) {
        super(context, attributeSet, defStyle, privateBrowsing);
        initWebView(context, attributeSet);
    }

    public MTWebView(Context context, AttributeSet attributeSet, int defStyle, Map<String, Object> initListFromParent, boolean privateBrowsing) {
        super(context, attributeSet, defStyle, initListFromParent, privateBrowsing);
        initWebView(context, attributeSet);
    }

    public static void onActivityCreate(Activity activity) {
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    private void initWebView(Context context, AttributeSet attributeSet) {
        getView().setVerticalScrollBarEnabled(false);
        getView().setHorizontalScrollBarEnabled(false);

        // 设置视频参数
        settingX5Extension();
    }

    /**
     * 设置视频播放参数
     */
    private void settingX5Extension() {
        // Without the X5 extension, meaning the system engine, the video parameters are skipped
        // entirely.
        IX5WebViewExtension ext = getX5WebViewExtension();
        if (ext == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Both entries go in one Bundle, which is passed to the extension under the misc method
        // name "setVideoParams".
        bundle.putInt("DefaultVideoScreen", 1);
        bundle.putBoolean("standardFullScreen", false);
        ext.invokeMiscMethod("setVideoParams", bundle);
    }

    /**
     * 设置WebView的Http代理请求。
     */
    public boolean setHttpProxy(String host, int port) {
        WebLogger.debug("set http proxy : " + host + ":" + port);
        // A null or empty host or a negative port is rejected before any engine call; port 0
        // passes this check.
        if (TextUtils.isEmpty(host) || port < 0) {
            WebLogger.error("http proxy is invalid: " + host + ":" + port);
            return false;
        }

        // Stays true in the X5-extension branch, where invokeMiscMethod gives no result to check.
        boolean ret = true;
        try {
            // There are three paths. On the system engine whose view is an android.webkit.WebView,
            // the proxy is set on that view. Otherwise, above API 19, it is set through the
            // application context. On API 19 and below, the X5 extension receives a single
            // "host:port" string.
            if (isSystemCore() && getView() instanceof android.webkit.WebView) {
                android.webkit.WebView webView = (android.webkit.WebView) getView();
                ret = ProxyUtils.setProxy(webView, host, port, webView.getContext().getApplicationContext().getApplicationInfo().className);
            } else if (Build.VERSION.SDK_INT > 19) {
                ret = ProxyUtils.setProxy(getContext().getApplicationContext(), host, port, getContext().getApplicationInfo().className);
            } else {
                IX5WebViewExtension ext = getX5WebViewExtension();
                if (ext == null) {
                    // On old API levels with no extension, returns false without logging.
                    return false;
                }
                Bundle bundle = new Bundle();
                bundle.putString("address", host + ":" + port);
                ext.invokeMiscMethod("setHttpSystemProxy", bundle);
            }
        } catch (Throwable t) {
            // Any Throwable from the proxy helpers or the extension is logged and reported as
            // false instead of propagating.
            ret = false;
            WebLogger.warnWithException(t, "set tbs http proxy error!");
        }
        return ret;
    }

    /**
     * 还原WebView的Http代理请求。
     */
    public boolean revertHttpProxy() {
        try {
            if (isSystemCore() && getView() instanceof android.webkit.WebView) {
                android.webkit.WebView webView = ((android.webkit.WebView) getView());
                return ProxyUtils.clearProxy(webView, webView.getContext().getApplicationContext().getApplicationInfo().className);
            } else if (Build.VERSION.SDK_INT >= 19) {
                Context context = getContext().getApplicationContext();
                return ProxyUtils.clearProxy(context, context.getApplicationInfo().className);
            } else {
                IX5WebViewExtension ext = getX5WebViewExtension();
                if (ext == null) {
                    return false;
                }
                Bundle bundle = new Bundle();
                // Sends an empty host with port -1 to the extension to clear the proxy.
                bundle.putString("address", ":-1");
                ext.invokeMiscMethod("setHttpSystemProxy", bundle);
            }
        } catch (Throwable t) {
            WebLogger.warnWithException(t, "revert http proxy error.");
            return false;
        }
        // Reached only from the extension branch after the misc call, which gives no result.
        return true;
    }

    /**
     * 获取当前Webview的内核描述。
     */
    public String getWebCoreDes() {
        //X5扩展为空即使用系统内核
        if (isSystemCore()) {
            return "TBS-SYSTEM";
        }
        // Reports the X5 engine as a fixed prefix joined with the installed TBS version from
        // QbSdk.
        return "TBS-X5_36840" + "_" + QbSdk.getTbsVersion(getContext());
    }

    /**
     * A null X5 extension is taken to mean the system WebView engine is in use; the proxy, video
     * and description logic all depend on this check.
     */
    public boolean isSystemCore() {
        return getX5WebViewExtension() == null;
    }
}
