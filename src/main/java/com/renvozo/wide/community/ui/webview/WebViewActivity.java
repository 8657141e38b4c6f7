/*
 * Hosts one H5 page in an AppWebviewLayout beneath a TopActionBar, taking the address, title and
 * extra data from the intent extras ARG_URL, ARG_TITLE and ARG_EXT_DATA. onCreate loads the page,
 * stores the top bar on the web view as a tag and registers the activity for script handling. A
 * chrome client feeds the page title and progress back to the bar. Back presses walk the web
 * history before leaving, and the lifecycle and activity results are forwarded to the web view,
 * the chrome client and AppSessionCleaner.
 */
package com.renvozo.wide.community.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.webview.core.CommonWebChromeClient;
import com.tencent.smtt.sdk.WebView;

import unnamed.AppContext;
import unnamed.AppResources;
import unnamed.AppSessionCleaner;
import unnamed.FrameworkActivity;
import unnamed.NetworkUtils;

/**
 * 承载H5页面的Activity
 */
public class WebViewActivity extends FrameworkActivity {

    private AppWebviewLayout webViewLayout;
    private String url;
    private String title;
    private String extData;
    private TopActionBar topActionBar;
    private boolean showProgress;
    private CommonWebChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout2.activity_webview_community);

        topActionBar = (TopActionBar) findViewById(AppResources.Id.framework_webview_topbar);
        webViewLayout = (AppWebviewLayout) findViewById(AppResources.Id.framework_webview_layout);


        // Shows the unstable-network toast when offline. Loading proceeds either way, because the
        // returned flag is not tested here.
        checkNetworkConnected(true);

        url = getIntent().getStringExtra("ARG_URL");
        title = getIntent().getStringExtra("ARG_TITLE");
        extData = getIntent().getStringExtra("ARG_EXT_DATA");


        // Non-empty extData sends the url through request with extData as the fourth argument;
        // otherwise the url goes through plain loadUrl.
        if (!TextUtils.isEmpty(extData)) {
            webViewLayout.getWebView().request(url, null, null, extData);
        } else {
            webViewLayout.getWebView().loadUrl(url);
        }

        // Makes the top bar reachable from the web view through the
        // webview_tag_top_action_community tag key.
        webViewLayout.getWebView().setTag(AppResources.Id.webview_tag_top_action_community, topActionBar);
        // Registers this activity weakly so that supported script URIs can be routed with it.
        webViewLayout.setActivity(this);
        webViewLayout.getWebView().setWebChromeClient(chromeClient = new CommonWebChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page's own title is used only when no ARG_TITLE was given, so an explicit
                // title is never replaced.
                if (TextUtils.isEmpty(title)) {
                    topActionBar.setTittle(s);
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                if (WebViewActivity.this.showProgress) {
                    webViewLayout.setBarProgress(newProgress);
                }
            }

        });

        topActionBar.setTittle(title);
        // The listener is on the whole bar, so a tap anywhere on it acts like the back key.
        topActionBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Each press goes back one step in the web history. Only when the web view cannot go back
        // does the press fall through to the superclass.
        if (webViewLayout != null
                && webViewLayout.getWebView() != null
                && webViewLayout.getWebView().canGoBack()) {
            webViewLayout.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the chrome client first and then to AppSessionCleaner. chromeClient
        // is assigned in onCreate, before any result can arrive.
        chromeClient.onActivityResult(requestCode, resultCode, data);

        AppSessionCleaner.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webViewLayout != null) {
            webViewLayout.onPauseWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webViewLayout != null) {
            webViewLayout.onResumeWebView();
        }
    }

    @Override
    protected void onDestroy() {
        // The superclass teardown runs first, then the web view is destroyed, and finally the
        // session is cleaned up.
        super.onDestroy();
        if (webViewLayout != null) {
            webViewLayout.onDestroyWebView();
        }

        AppSessionCleaner.cleanUp(this);
    }

    /**
     * Returns whether the network is available. The toast appears only when the device is offline
     * and showToast is true.
     */
    public boolean checkNetworkConnected(boolean showToast) {

        boolean connected = NetworkUtils.isNetworkAvailable(AppContext.getContext());
        if (!connected && showToast) {
            showToast(getString(AppResources.StringRes2.network_state_unstable_framenwork),0);
        }

        return connected;
    }
}
