/*
 * Landscape screen that loads one URL into an AccountSdkWebView and shows the page's title in the
 * header. Callers launch it through start, which puts the URL in the "url" extra. onCreate reads
 * that extra before initViews, because initViews loads the URL straight away. Both the back icon
 * and the system back key step back through the web view's history, and the activity finishes only
 * when there is no history left.
 */
package com.renvozo.library.account.landscape.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.widget.AccountSdkLoadingView;
import com.renvozo.library.account.widget.AccountSdkWebView;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.tencent.smtt.sdk.WebView;

import com.renvozo.wide.R;

public class AccountSdkWebViewLandscapeActivity extends BaseAccountSdkActivity {
    public ImageView backButton;
    public TextView titleView;
    public TextView sendButton;
    public AccountSdkLoadingView loadingView;
    public String url;
    public AccountSdkWebView webView;

    /**
     * Starts this screen from the given activity with url in the "url" extra; the value is not
     * checked.
     */
    public static void start(Activity from, String url) {
        Intent intent = new Intent(from, AccountSdkWebViewLandscapeActivity.class);
        intent.putExtra("url", url);
        from.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_landscape_webview_activity);
        readUrlFromIntent();
        initViews();
    }

    public void initViews() {
        backButton = findViewById(R.id.iv_login_back);
        sendButton = findViewById(R.id.tv_login_send);
        titleView = findViewById(R.id.tv_login_title);
        // Reuses the login header ids: the send button is hidden and the title is shown, filled by
        // onReceivedTitle with each page's title.
        sendButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });
        loadingView = findViewById(R.id.accountsdk_loading);
        webView = findViewById(R.id.accountsdk_scroll_webview);
        webView.setWebChromeClient(new CommonWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                titleView.setText(s);
            }
        });
        // Loads url as read in readUrlFromIntent, which leaves it null when there is no intent or
        // extra.
        webView.loadUrl(url);
    }

    public void readUrlFromIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    /**
     * Goes back one history entry when the web view can, otherwise closes the activity.
     */
    public void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
