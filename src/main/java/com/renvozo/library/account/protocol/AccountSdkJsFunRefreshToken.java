/*
 * Takes a token payload from a web page and updates the SDK's stored login with it. The payload
 * comes from the "data" field of a JSON request the script posts back when the URI has handler
 * code, and otherwise from the "data" query parameter. refreshToken decodes it into an
 * AccountSdkLoginConnectBean and adds module clients read from the same JSON. It then stores the
 * access token under the host client id and posts an AccountSwitchEvent carrying the bean on the
 * default EventBus.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountSwitchEvent;
import unnamed.WebSchemeAction;
import unnamed.ParamsScript;
import unnamed.JsonUtil;
import unnamed.AccountLoginSuccessUtil;
import unnamed.AccountTokenStore;
import org.greenrobot.eventbus.EventBus;

/**
 * 设置 token 更新 sdk 内部数据
 *
 */
public class AccountSdkJsFunRefreshToken extends WebSchemeAction {

    public static class Model implements UnProguard {
    }

    @Override
    public boolean handleUri(Uri uri, Activity activity, CommonWebView webView) {
        if (activity == null) {
            // A null activity leaves the URI unhandled, and nothing is refreshed.
            return false;
        }
        ParamsScript paramsScript = new ParamsScript(activity, webView, uri);
        if (paramsScript.hasHandlerCode()) {
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback<Model>(Model.class) {
                @Override
                public void onReceiveValue(Model model) {
                    handleModel(model);
                }

                @Override
                protected void notify(String request) {
                    String data = null;
                    try {
                        JSONObject jsonObject = new JSONObject(request);
                        data = jsonObject.optString("data");
                    } catch (JSONException e) {
                        AccountSdkLog.warn(e.getMessage());
                    }
                    refreshToken(data);
                }

                public void handleModel(Model model) {
                }
            });
        } else {
            String data = getQueryParam(uri, "data");
            refreshToken(data);
        }
        return true;
    }

    private void refreshToken(String data) {
        AccountSdkLog.debug("refreshToken:" + data);
        if (!TextUtils.isEmpty(data)) {
            JSONObject jsonObject = null;
            AccountSdkLoginConnectBean bean = null;
            try {
                // The bean is decoded first. If that throws, jsonObject is never built and bean
                // stays null, so nothing is stored. If only the second parse fails, the bean is
                // still stored, but without module clients.
                bean = JsonUtil.fromJson(data, AccountSdkLoginConnectBean.class);
                jsonObject = new JSONObject(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bean != null) {
                if (jsonObject != null) {
                    bean.setModuleClients(AccountLoginSuccessUtil.parseModuleClientsByKey(jsonObject));
                }
                // The store call returns before the event is posted, so anything handling
                // AccountSwitchEvent runs after the token refresh.
                AccountTokenStore.refreshAccessToken(bean, AccountSdk.getHostClientId());
                EventBus.getDefault().post(new AccountSwitchEvent(bean));
            }
        }
    }

    @Override
    public void onPrepare(Uri uri) {

    }

    @Override
    public void onComplete(Uri uri) {

    }
}
