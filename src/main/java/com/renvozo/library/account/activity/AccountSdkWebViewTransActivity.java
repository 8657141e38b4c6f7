/*
 * Transparent variant of the account web activity. It announces its creation on EventBus and only
 * shows the web fragment's view when showWebView is called.
 */
package com.renvozo.library.account.activity;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import unnamed.TransActivityCreatedEvent;

public class AccountSdkWebViewTransActivity extends BaseAccountSdkWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The event is posted before super.onCreate, so subscribers hear of it before the fragment
        // is set up.
        EventBus.getDefault().post(new TransActivityCreatedEvent());
        super.onCreate(savedInstanceState);
    }

    public void showWebView() {
        // View changes must run on the main thread, so calls from other threads are posted through
        // runOnUiThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            setContentVisible();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setContentVisible();
                }
            });
        }
    }

    private void setContentVisible() {
        // Does nothing if the fragment or its view does not exist yet.
        if (webFragment != null) {
            View view = webFragment.getView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
