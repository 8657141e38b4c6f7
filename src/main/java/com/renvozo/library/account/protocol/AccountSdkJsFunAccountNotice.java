/*
 * Handles account notices from a web page: it reads a code and a data string, applies local side
 * effects for the codes it knows, and posts an AccountNoticeEvent on the default EventBus for
 * every notice, known or not. Parameters come either from a script handler, which delivers a JSON
 * string through notify, or from the URI query. A profile update overwrites the stored user JSON
 * in ACCOUNT_TABLE and the history record, a phone change merges only the phone fields into the
 * stored JSON, a logout resets login state, and an invalid-account notice calls the callback's
 * onFinish.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.renvozo.library.account.bean.AccountSdkUserExBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountNoticeEvent;
import unnamed.AccountStatistics;
import unnamed.AppContext;
import org.greenrobot.eventbus.EventBus;
import unnamed.JsonUtil;
import unnamed.ParamsScript;
import unnamed.WebSchemeAction;

/**
 * Js 账户更新通知
 *
 */
public class AccountSdkJsFunAccountNotice extends WebSchemeAction {

    /**
     * Codes are matched with equals against these exact strings, so a null or padded code matches
     * none and only produces the event.
     */
    private static final String NOTICE_USER_INFO_NOTIFY = "5000"; //个人信息更新
    private static final String NOTICE_ACCOUNT_LOGOUT = "5001"; //用户退出
    private static final String NOTICE_ACCOUNT_INVALID = "5003"; //账号失效

    private static final String NOTICE_PHONE_BIND_SUCCESS = "2000"; //线上绑定
    private static final String NOTICE_PHONE_UNBIND_SUCCESS = "2001"; //线上解绑

    /**
     * Always returns true. The event is posted after local handling, so subscribers see the
     * preferences already updated in memory.
     */
    @Override
    public boolean handleUri(final Uri uri, final Activity activity, CommonWebView commonWebView) {
        ParamsScript paramsScript = new ParamsScript(activity, commonWebView, uri);
        if (paramsScript.hasHandlerCode()) {
            // Here the model is empty and onReceiveModel does nothing; the notice arrives through
            // notify, whose argument is parsed as a JSON object with code and data fields, and
            // missing fields become empty strings through optString.
            paramsScript.fetchParams(paramsScript.new MTScriptParamsCallback(Model.class) {
                @Override
                protected void onReceiveValue(UnProguard value) {
                    onReceiveModel((Model) value);
                }
                protected void onReceiveModel(Model model) {

                }

                @Override
                protected void notify(String notificationName) {
                    try {
                        JSONObject jsonObject = new JSONObject(notificationName);
                        final String code = jsonObject.optString("code");
                        final String data = jsonObject.optString("data");
                        handleNoticeCode(code, data);
                        EventBus.getDefault().post(new AccountNoticeEvent(activity, code, data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } else {
            // Query values are passed on exactly as getQueryParam returns them.
            final String code = getQueryParam(uri, "code");
            final String data = getQueryParam(uri, "data");
            handleNoticeCode(code, data);
            EventBus.getDefault().post(new AccountNoticeEvent(activity, code, data));
        }
        return true;
    }

    /**
     * 处理通知
     * @param code 通知代码
     * @param data 通知数据
     */
    private void handleNoticeCode(final String code, final String data){
        // data must itself be a JSON object. Fields missing from it become empty strings in the
        // history record, and the raw data string replaces PREFERENCES_KEY_USER whole.
        if (NOTICE_USER_INFO_NOTIFY.equals(code)) {
            AccountSdkLog.debug("update user info:" + data);
            try {
                JSONObject jsonData = new JSONObject(data);
                AccountSdkUserHistoryBean userBean = new AccountSdkUserHistoryBean();
                userBean.setUid(jsonData.optString("id"));
                userBean.setAvatar(jsonData.optString("avatar"));
                userBean.setScreen_name(jsonData.optString("screen_name"));
                userBean.setPhone_cc(jsonData.optString("phone_cc"));
                userBean.setEmail(jsonData.optString("email"));
                userBean.setPhone(jsonData.optString("phone"));
                //更新本地数据库
                AccountStatistics.updateHistoryUser(userBean);
                //更新本地用户信息
                SharedPreferences sharedPreferencesUser =
                        AppContext.getContext().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferencesUser.edit();
                editor.putString("PREFERENCES_KEY_USER", data);
                // apply writes to disk in the background, but the new value is visible in memory
                // at once.
                editor.apply();
                AccountSdkLog.debug("update info finish:" + data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (NOTICE_ACCOUNT_LOGOUT.equals(code)) {
            AccountSdkLog.debug("clear history user info");
            AccountSdk.resetLoginState();
        } else if (NOTICE_ACCOUNT_INVALID.equals(code)) {
            // With no callback registered, this notice only produces the event.
            final WebSchemeCallback callback = getCallback();
            if (callback != null) {
                callback.onFinish();
            }
        } else if (NOTICE_PHONE_UNBIND_SUCCESS.equals(code)
                || NOTICE_PHONE_BIND_SUCCESS.equals(code)) {
            //绑定手机号通知
            AccountSdkLog.debug("user change phone success" + data);
            try {
                JSONObject jsonData = new JSONObject(data);
                AccountSdkUserHistoryBean userBean = new AccountSdkUserHistoryBean();
                // The uid comes from the current account, not from data; only the phone fields are
                // read from data.
                userBean.setUid(MTAccount.getIdEx());
                userBean.setPhone_cc(jsonData.optString("phone_cc"));
                userBean.setPhone(jsonData.optString("phone"));

                //更新本地数据库
                AccountStatistics.updateHistoryUser(userBean);

                //更新本地用户数据的数据
                SharedPreferences sharedPreferencesUser =
                        AppContext.getContext().getSharedPreferences("ACCOUNT_TABLE",
                                Context.MODE_PRIVATE);
                // A missing stored user reads as an empty string. When fromJson yields null, the
                // preference update is skipped, though the history record above is already
                // updated.
                String userDataStr = sharedPreferencesUser.getString("PREFERENCES_KEY_USER", "");
                AccountSdkLog.debug("original user data: " + userDataStr);
                AccountSdkUserExBean userData = JsonUtil.fromJson(userDataStr, AccountSdkUserExBean.class);
                if(userData != null && userBean != null){
                    userData.setPhone_cc(userBean.getPhone_cc());
                    userData.setPhone(userBean.getPhone());

                    SharedPreferences.Editor editor = sharedPreferencesUser.edit();
                    userDataStr = JsonUtil.toJson(userData);
                    editor.putString("PREFERENCES_KEY_USER", userDataStr);
                    editor.apply();
                    AccountSdkLog.debug("update user data: " + userDataStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    
    @Override
    public void onPrepare(Uri uri) {
        
    }

    @Override
    public void onComplete(Uri uri) {
    }

    /**
     * Empty model passed to the script callback; the notice content arrives through notify
     * instead.
     */
    public static class Model implements UnProguard {

    }
}
