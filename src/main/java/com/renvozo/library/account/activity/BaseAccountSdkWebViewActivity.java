/*
 * Base activity that hosts the account web fragment. It reads the AccountSdkExtra from its intent,
 * falling back to a default, and adds the fragment once. Back presses and activity results are
 * forwarded to the fragment. Each lifecycle step posts an ActivityStateEvent with a code: 1
 * create, 2 restart, 3 start, 4 resume, 5 pause, 6 stop, 7 destroy.
 */
package com.renvozo.library.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;

import com.renvozo.wide.R;
import unnamed.AccountWebFragment;
import unnamed.ActivityStateEvent;
import org.greenrobot.eventbus.EventBus;

public abstract class BaseAccountSdkWebViewActivity extends BaseAccountSdkActivity {

    protected AccountSdkExtra extra;
    protected AccountWebFragment webFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.accountsdk_webview_activity);

        // Without an intent there are no options to read, so the activity closes at once.
        if (getIntent() == null) {
            finish();
            return;
        }

        try {
            extra = (AccountSdkExtra) getIntent().getParcelableExtra(AccountSdkExtra.class.getSimpleName());
        } catch (Exception e) {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                bundle.setClassLoader(AccountSdkExtra.class.getClassLoader());
                extra = (AccountSdkExtra) bundle.getParcelable(AccountSdkExtra.class.getSimpleName());
            }
        }

        if (extra == null) {
            // With no extra, a default one for the host client id is used.
            extra = new AccountSdkExtra(AccountSdk.getHostClientId());
        }

        String tag = AccountWebFragment.TAG;
        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is reused instead of added twice.
        webFragment = (AccountWebFragment) getSupportFragmentManager().findFragmentByTag(tag);

        if (webFragment == null) {
            webFragment = AccountWebFragment.newInstance(extra);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, webFragment, tag);
            // commitAllowingStateLoss lets the add go through even if the state has already been
            // saved.
            ft.commitAllowingStateLoss();
        }
        EventBus.getDefault().post(new ActivityStateEvent(this, 1));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null) {
            // The fragment gets the back key first. If it does not handle it, exitPage runs. The
            // key is always consumed while a fragment exists.
            if (!webFragment.handleBackPress()) {
                webFragment.exitPage();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The global callback gets the result first, then the fragment, and each only if it is
        // present.
        MTAccount.WebViewCallback callback = AccountSdk.getAccountCallback();

        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }

        if (webFragment != null) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.getDefault().post(new ActivityStateEvent(this, 2));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().post(new ActivityStateEvent(this, 3));
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new ActivityStateEvent(this, 5));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ActivityStateEvent(this, 4));
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().post(new ActivityStateEvent(this, 6));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new ActivityStateEvent(this, 7));
    }
}
