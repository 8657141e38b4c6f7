/*
 * Handles a web page's request to unbind a third-party account. The payload's uid and type build a
 * history bean that is passed to AccountStatistics.removeHistoryUser, and then a
 * ThirdPartyAccountUnbindEvent with the activity and platform is posted. Unlike the other
 * handlers, it always goes through ParamsScript.fetchParams with no query-parameter fallback, and
 * it returns true after starting the fetch. The work happens in the overridden notify, since
 * handleModel is empty.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountStatistics;
import org.greenrobot.eventbus.EventBus;
import unnamed.ThirdPartyAccountUnbindEvent;
import unnamed.WebSchemeAction;
import unnamed.ParamsScript;

public class AccountSdkThirdPartyAccountUnbind extends WebSchemeAction {

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webview) {
        final ParamsScript paramsScript = new ParamsScript(activity, webview, uri);
        paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback(Model.class) {

            @Override
            public void onReceiveValue(UnProguard value) {
                final Model model = (Model) value;
                handleModel(model);
            }

            public void handleModel(Model model) {
            }

            @Override
            protected void notify(String value) {
                // The raw payload is logged before parsing, so malformed input still appears in
                // the debug log.
                String message = "unbind platform message:" + value;
                AccountSdkLog.debug(message);
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    // Only uid and platform are set; missing keys give optString's default rather
                    // than null.
                    AccountSdkUserHistoryBean accountSdkUserHistoryBean = new AccountSdkUserHistoryBean();
                    accountSdkUserHistoryBean.setUid(jsonObject.optString("uid"));
                    String platform = jsonObject.optString("type");
                    accountSdkUserHistoryBean.setPlatform(platform);
                    AccountStatistics.removeHistoryUser(accountSdkUserHistoryBean);
                    // Posted only after a successful parse; a JSONException skips both the history
                    // removal and the event.
                    EventBus.getDefault().post(new ThirdPartyAccountUnbindEvent(activity, platform));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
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
