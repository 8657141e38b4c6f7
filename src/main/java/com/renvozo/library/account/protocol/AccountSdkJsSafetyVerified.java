/*
 * Reports a finished safety verification by posting a SafetyVerifiedEvent with a type string and
 * then closing the hosting activity. When the page has a handler code, the type comes from the
 * Model that the ParamsScript callback decodes. Otherwise it comes from the URI's type query
 * parameter.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import unnamed.SafetyVerifiedEvent;
import unnamed.WebSchemeAction;
import unnamed.ParamsScript;
import org.greenrobot.eventbus.EventBus;

public class AccountSdkJsSafetyVerified extends WebSchemeAction {

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webview) {
        final ParamsScript paramsScript = new ParamsScript(activity, webview, uri);
        if (paramsScript.hasHandlerCode()) {
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback(Model.class) {

                @Override
                protected void onReceiveValue(UnProguard value) {
                    final Model model = (Model) value;
                    handleModel(model);
                }

                protected void handleModel(Model model) {
                    // A null model posts nothing and leaves the activity open, whereas the query
                    // path always posts.
                    if (model == null) {
                        return;
                    }

                    postVerifiedEvent(activity, model.type);
                }
            });
        } else {
            String type = getQueryParam(uri, "type");
            postVerifiedEvent(activity, type);
        }
        return true;
    }

    /**
     * Posts before finishing, and skips finish when the activity is null, so the event still goes
     * out.
     */
    private void postVerifiedEvent(Activity activity, String type) {
        EventBus.getDefault().post(new SafetyVerifiedEvent(type));
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onComplete(Uri uri) {

    }

    public static class Model implements UnProguard {
        /**
         * Filled from the script payload; the submitted-step handler decodes into this same Model.
         */
        public String type;
    }
}
