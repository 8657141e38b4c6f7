/*
 * Relays a failed third-party authorization as a ThirdAuthFailedEvent with the activity, platform
 * type, numeric code and message. With a handler code, the fields come from the Model decoded by
 * the ParamsScript callback, and a null model posts nothing. Without one, they come from the URI's
 * message, code and type parameters.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import unnamed.ThirdAuthFailedEvent;
import unnamed.WebSchemeAction;
import unnamed.ParamsScript;
import org.greenrobot.eventbus.EventBus;

public class AccountSdkJsThirdAuthFaild extends WebSchemeAction {
    @Override
    public boolean handleUri(Uri uri, final Activity activity, CommonWebView webview) {
        final ParamsScript paramsScript = new ParamsScript(activity, webview, uri);
        if (paramsScript.hasHandlerCode()) {
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback(Model.class) {
                @Override
                public void onReceiveValue(UnProguard value) {
                    Model model = (Model) value;
                    handleModel(model);
                }

                public void handleModel(Model model) {
                    if (model == null) {
                        return;
                    }
                    EventBus.getDefault().post(new ThirdAuthFailedEvent(activity, model.type, model.code, model.message));
                }
            });
        } else {
            String message = getQueryParam(uri, "message");
            String codeStr = getQueryParam(uri, "code");
            String type = getQueryParam(uri, "type");
            // -1 marks an unparseable or missing code. For example, code=abc or no code parameter
            // leaves -1, while code=403 posts 403.
            int code = -1;
            try {
                // Integer.parseInt throws NumberFormatException for null as well as for
                // non-numeric text, so both cases keep -1.
                code = Integer.parseInt(codeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new ThirdAuthFailedEvent(activity, type, code, message));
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
        public String message;
        public String type;
        /**
         * A primitive int, so it stays 0 unless the decoded payload sets it, while the query path
         * falls back to -1.
         */
        public int code;
    }
}
