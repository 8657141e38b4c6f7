/*
 * Handles a back action at the web page's last page by calling the callback's onCancel; it returns
 * false only when there is no activity and true otherwise, even when no callback is registered.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import unnamed.WebSchemeAction;

/**
 * Js 端在末页进行后退
 *
 */
public class AccountSdkJsBackContinue extends WebSchemeAction {
    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView commonWebView) {
        if(activity == null){
            return false;
        }
        WebSchemeCallback callback = getCallback();
        if (callback != null) {
            callback.onCancel();
        }
        return true;
    }
    
    @Override
    public void onPrepare(Uri uri) {
        
    }

    @Override
    public void onComplete(Uri uri) {
    }

    public static class Model implements UnProguard {

    }
}
