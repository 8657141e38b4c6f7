/*
 * Posts a ZMCertEvent carrying the activity, the web view and an optional biz_no value when a web
 * page calls this scheme. If the page supplied a handler code, biz_no comes from the JSON string
 * the ParamsScript callback passes to notify. Otherwise it is read straight from the URI query. A
 * null activity returns false and posts nothing; every other path returns true.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONObject;

import unnamed.ZMCertEvent;
import unnamed.WebSchemeAction;
import unnamed.ParamsScript;
import org.greenrobot.eventbus.EventBus;

/**
 * H5打开zmCert认证页面
 * biz_no (可选) 认证码（有则传递）
 */
public class AccountSdkJsOpenZMCert extends WebSchemeAction {

    /**
     * Static, so the handler value from the most recent URI is shared by every instance and
     * overwritten on each call.
     */
    private static String sHandlerValue;
    private static String sHandlerKey = "handler";

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webview) {
        if (activity == null) {
            return false;
        }
        ParamsScript paramsScript = new ParamsScript(activity, webview, uri);

        boolean hasCode = paramsScript.hasHandlerCode();
        // Read before the branch, so it is refreshed whether or not a handler code is present.
        sHandlerValue = getQueryParam(uri, sHandlerKey);
        if (hasCode) {
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback(Model.class) {
                @Override
                protected void onReceiveValue(UnProguard value) {
                    final Model model = (Model) value;
                    handleModel(model);
                }

                // Does nothing with the decoded Model, so on this path the event is posted only
                // from notify.
                protected void handleModel(Model model) {
                }

                @Override
                protected void notify(String value) {
                    String extend = null;
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // A missing biz_no gives optString's default rather than null; extend
                        // stays null only when the JSON fails to parse.
                        extend = jsonObject.optString("biz_no");
                    } catch (Exception e) {
                        AccountSdkLog.warn(e.getMessage());
                    } finally {
                        // The event is posted even when the payload can't be parsed
                        String msg = "post AccountSdkOpenZMCertEvent1";
                        AccountSdkLog.debug(msg);
                        EventBus.getDefault().post(new ZMCertEvent(activity, webview, extend));
                    }
                }
            });

        } else {
            // Without a handler code, biz_no is taken from the URI query instead of a script
            // payload.
            String extend = getQueryParam(uri, "biz_no");
            String msg = "post AccountSdkOpenZMCertEvent2";
            AccountSdkLog.debug(msg);
            EventBus.getDefault().post(new ZMCertEvent(activity, webview, extend));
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
