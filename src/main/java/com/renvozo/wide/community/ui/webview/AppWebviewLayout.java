/*
 * Wraps an AppWebview and a ProgressBar inflated from one layout, and gives the web view a
 * listener that hands supported script URIs to ScriptRouter together with the hosting
 * FrameworkActivity. The activity is held only through a WeakReference set by setActivity, so
 * script URIs go unhandled before it is set or after the activity is collected. The host forwards
 * pause, resume and destroy calls, which are passed on to the web view. setBarProgress drives the
 * bar from page-load progress.
 */
package com.renvozo.wide.community.ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.CommonWebViewClient;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;

import unnamed.AppResources;
import unnamed.FrameworkActivity;
import unnamed.LogUtil;
import unnamed.ScriptRouter;

/**
 * 内嵌的Webveiw布局
 */
public class AppWebviewLayout extends LinearLayout {

    private AppWebview webView;
    private ProgressBar progressBar;

    /**
     * Stays null until setActivity receives a non-null activity. While it is null,
     * onInterruptExecuteScript returns false for every URI.
     */
    private WeakReference<FrameworkActivity> activityRef;

    /**
     * 设置所在的激活;
     *
     * @param activity Activity;
     */
    public void setActivity(FrameworkActivity activity) {
        // A null argument keeps any earlier reference rather than clearing it.
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    public AppWebviewLayout(Context context) {
        super(context);
        initView(context);
    }

    public AppWebviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppWebviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can find them. The cast requires the
        // framework_webview view to be an AppWebview.
        LayoutInflater.from(context).inflate(AppResources.Layout2.layout_app_webview_community, this, true);
        webView = (AppWebview) findViewById(AppResources.Id.framework_webview);
        progressBar = (ProgressBar) findViewById(AppResources.Id.framework_webview_pb);

        webView.setCommonWebViewListener(webViewListener);
        webView.setBackgroundColor(getResources().getColor(AppResources.ColorRes.black));
        // Each override delegates to CommonWebViewClient. The URL override also writes a debug
        // log, so load decisions stay with the base client.
        webView.setWebViewClient(new CommonWebViewClient() {

            @Override
            public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
                super.onPageStarted(webview, s, bitmap);

            }

            @Override
            public void onPageFinished(WebView webview, String s) {
                super.onPageFinished(webview, s);
            }

            @Override
            public void onReceivedError(WebView webview, int i, String s, String s1) {
                super.onReceivedError(webview, i, s, s1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                LogUtil.debug("AppWebview", "shouldOverrideUrlLoading() called with: view = [" + webview + "], url = [" + url + "]");
                return super.shouldOverrideUrlLoading(webview, url);//false, 由系统运行；true,由自己处理请求。
            }


        });

    }

    public void onPauseWebView() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResumeWebView() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onDestroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * A value of 100 hides the bar. Any other value shows the bar again if it was hidden and sets
     * its progress. For example, 40 shows the bar at 40, then 100 hides it until a later value
     * below 100 arrives.
     */
    public void setBarProgress(int newProgress) {

        if (newProgress == 100) {
            progressBar.setVisibility(GONE);
        } else {
            if (progressBar.getVisibility() == GONE)
                progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    public CommonWebView getWebView() {
        return webView;
    }

    /**
     * Field initializers run after super() and before the constructor body, so this listener
     * already exists when initView registers it.
     */
    private CommonWebViewListener webViewListener = new CommonWebViewListener() {
        @Override
        public boolean onInterruptInitJavaScript(CommonWebView webView) {
            return false;
        }

        @Override
        public boolean onInterruptDownloadStart(String s, String s1, String s2, String s3, long l) {

            LogUtil.debug("AppWebview", "onInterruptDownloadStart");
            return false;
        }


        @Override
        public boolean onInterruptExecuteScript(CommonWebView webView, Uri uri) {
            LogUtil.debug("AppWebview", "onInterruptExecuteScript() called with: webView = [" + webView + "], uri = [" + uri + "]");
            // Returns true only when the URI is non-null, ScriptRouter.isSupportedUri accepts it
            // and the weakly held activity is still alive. In that case ScriptRouter.handleUri
            // runs with that activity and this web view. In every other case the method returns
            // false.
            if (uri != null && ScriptRouter.isSupportedUri(uri)) {
                LogUtil.debug("AppWebview", "onInterruptExecuteScript uri:" + uri);
                if (activityRef != null) {
                    FrameworkActivity activity = activityRef.get();
                    if (activity != null) {
                        ScriptRouter.handleUri(activity, webView, uri);
                        return true;
                    }
                }
            }


            return false;
        }

        // Like the download hook, this only logs and returns false; the page callbacks below only
        // log.
        @Override
        public boolean onExecuteUnKnownScheme(CommonWebView webView, Uri uri) {
            LogUtil.debug("AppWebview", "onExecuteUnKnownScheme uri:" + uri);
            return false;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            LogUtil.debug("AppWebview", "onPageStarted");
        }

        @Override
        public void onPageSuccess(WebView webView, String s) {
            LogUtil.debug("AppWebview", "onPageSuccess");
        }

        @Override
        public void onPageError(WebView webView, int i, String s, String s1) {
            LogUtil.debug("AppWebview", "onPageError");
        }


    };

}
