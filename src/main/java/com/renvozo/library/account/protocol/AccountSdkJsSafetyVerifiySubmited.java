/*
 * Reports that a safety verification was submitted by posting a SafetyVerifiySubmitedEvent that
 * carries the activity and a type string. With a handler code, the type is read from an
 * AccountSdkJsSafetyVerified.Model decoded by the ParamsScript callback. Without one, it comes
 * from the URI's type parameter. Unlike the verified handler, this one leaves the activity open.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import unnamed.SafetyVerifiySubmitedEvent;
import unnamed.WebSchemeAction;
import unnamed.ParamsScript;
import org.greenrobot.eventbus.EventBus;

public class AccountSdkJsSafetyVerifiySubmited extends WebSchemeAction {

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webview) {
        final ParamsScript paramsScript = new ParamsScript(activity, webview, uri);
        if (paramsScript.hasHandlerCode()) {
            // Decodes into AccountSdkJsSafetyVerified.Model rather than this class's own Model, so
            // the payload's type field must match that class.
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback(AccountSdkJsSafetyVerified.Model.class) {

                @Override
                protected void onReceiveValue(UnProguard value) {
                    final AccountSdkJsSafetyVerified.Model model = (AccountSdkJsSafetyVerified.Model) value;
                    handleModel(model);
                }

                protected void handleModel(AccountSdkJsSafetyVerified.Model model) {
                    // A null model means no event is posted on the script path.
                    if (model == null) {
                        return;
                    }

                    postSubmitedEvent(activity, model.type);
                }
            });
        } else {
            String type = getQueryParam(uri, "type");
            postSubmitedEvent(activity, type);
        }
        return true;
    }

    /**
     * The activity travels inside the event, possibly null, instead of being finished here.
     */
    private void postSubmitedEvent(Activity activity, String type) {
        EventBus.getDefault().post(new SafetyVerifiySubmitedEvent(activity, type));
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onComplete(Uri uri) {

    }

    public static class Model implements UnProguard {
        public String type;
    }
}
