/*
 * Maps host names from web scheme calls to the action classes that handle them, and keeps one
 * lazily created handler per entry. setHost finds an entry by host, ignoring case, and returns
 * null for unknown hosts; getSchemeProcessor then builds that entry's handler by reflection on
 * first use and returns the same instance afterwards. Because enum constants live for the whole
 * process, each handler and its callback stay alive until cleared, and clearCallBack walks every
 * entry to clear callbacks on the handlers created so far.
 */
package com.renvozo.library.account.protocol;

import android.support.annotation.Nullable;

import unnamed.AccountEventAction;
import unnamed.CallbackDismissAction;
import unnamed.CloseActivityAction;
import unnamed.LogoutAction;
import unnamed.LogoutFinishAction;
import unnamed.TransActivityCloseAction;
import unnamed.WebSchemeAction;

/**
 * Scheme 协议对照表
 */
public enum AccountSdkCommandProtocol {

    /**
     * 账户登录授权
     */
    LOGIN_AUTHORIZATION(
            "accountLoginAuth",
            AccountSdkJsFunLoginAuth.class),

    /**
     * 第三方联合登录后，绑定再登录
     */
    LOGIN_CONNECTED(
            "accountLoginConnect",
            AccountSdkJsFunLoginConnected.class),
    /**
     * 设置WebView title
     */
    WEBVIEW_TITLE(
            "accountSetWebViewTitle",
            AccountSdkJsFunWebViewTitle.class),

    /**
     * WebView 设置标题栏右侧按钮
     */
    ACCOUNT_SWITCH(
            "accountSetTitleBarRightButton",
            AccountSdkJsFunAccountSwitch.class),

    /**
     * WebView 更新账户数据
     */
    ACCOUNT_UPDATE(
            "accountUpdateAccountList",
            AccountSdkJsFunAccountUpdate.class),

    /**
     * 关闭WebView
     */
    LOGIN_CLOSE_WEBVIEW(
            "accountCloseWebView",
            CloseActivityAction.class),
    /**
     * 账户登出
     */
    LOGOUT("accountLogout", LogoutAction.class),

    /**
     * token刷新
     */
    REFRESH_TOKEN(
            "accountRefreshAccessToken",
            AccountSdkJsFunRefreshToken.class
    ),

    /**
     * 国家区号选择
     */
    SELECT_COUNTRY_CODE(
            "accountSelectCountryCallingCodes",
            AccountSdkJsFunSelectCountryCodes.class
    ),
    /**
     * 行政区域选择
     */
    SELECT_REGION(
            "accountSelectRegion",
            AccountSdkJsFunSelectRegion.class),

    /**
     * 日期选择
     */
    SELECT_DATE(
            "accountSelectDate",
            AccountSdkJsFunSelectDate.class),
    /**
     * 重新登录
     */
    RELOGIN("accountRelogin", LogoutFinishAction.class),

    /**
     * 第三方登陆授权失败
     */
    THIRD_AUTH_FAILED(
            "accountThirdPartyAccountAuthFailed",
            AccountSdkJsThirdAuthFaild.class),

    /**
     * web页面显示状态协议
     */
    SHOW_WEBVIEW(
            "accountNeedShowWebView",
            TransActivityCloseAction.class),

    /**
     * Js 末页后退操作
     */
    JS_BACK(
            "accountBacking",
            AccountSdkJsBackContinue.class),

    /**
     * 实名认证
     */
    SAFETY_VERIFIED(
            "accountSafetyVerified",
            AccountSdkJsSafetyVerified.class
    ),
    /**
     * 用户提交实名信息
     */
    SAFETY_VERIFIED_SUBMITED(
            "accountSafetyVerifiySubmited",
            AccountSdkJsSafetyVerifiySubmited.class
    ),
    /**
     * 用户已忽略实名认证
     */
    SAFETY_VERIFIED_IGNORED(
            "accountSafetyVerifyUserIgnored",
            AccountEventAction.class
    ),
    /**
     * 账户通知
     */
    ACCOUNT_NOTICE(
            "accountNotice",
            AccountSdkJsFunAccountNotice.class
    ),

    /**
     * 解除绑定社交平台
     */
    ACCOUNT_UNBIND_PLATFORM(
            "accountThirdPartyAccountUnbind",
            AccountSdkThirdPartyAccountUnbind.class
    ),
    /**
     * 页面可以显示
     */
    ACCOUNT_READY_SHOW_WEBVIEW(
            "accountReadyShowWebView",
            CallbackDismissAction.class
    ),

    /**
     * 打开zmxy认证
     */
    ACCOUNT_OPEN_ZM_CERT(
            "accountOpenZmxy",
            AccountSdkJsOpenZMCert.class
    );

    /**
     * mHost is the lookup key; mSchemeProcessor stays null until the first successful
     * getSchemeProcessor call.
     */
    private String mHost;
    private WebSchemeAction mSchemeProcessor;
    private Class<? extends WebSchemeAction> mSchemeProcessorCls;

    AccountSdkCommandProtocol(String host, Class<? extends WebSchemeAction> schemeProcessorCls) {
        mHost = host;
        mSchemeProcessorCls = schemeProcessorCls;
    }

    /**
     * Compares lowercase strings in declaration order and returns the first match. A null host
     * throws, because toLowerCase is called on it.
     */
    public static AccountSdkCommandProtocol setHost(String host) {
        AccountSdkCommandProtocol[] commandProtocols = AccountSdkCommandProtocol.values();
        for (AccountSdkCommandProtocol protocol : commandProtocols) {
            if (protocol.mHost.toLowerCase().equals(host.toLowerCase())) {
                return protocol;
            }
        }
        return null;
    }

    /**
     * Entries whose handler was never created are skipped inside unbindCallBack.
     */
    public static void clearCallBack(){
        AccountSdkCommandProtocol[] commandProtocols = AccountSdkCommandProtocol.values();
        for (AccountSdkCommandProtocol protocol : commandProtocols) {
            protocol.unbindCallBack();
        }
    }

    /**
     * Creates the handler through its no-argument constructor the first time. If that fails, the
     * exception is printed, null is returned, and creation is tried again on the next call.
     */
    @Nullable
    public WebSchemeAction getSchemeProcessor() {
        if (mSchemeProcessor != null) {
            return mSchemeProcessor;
        }
        if (mSchemeProcessorCls != null) {
            try {
                mSchemeProcessor = mSchemeProcessorCls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mSchemeProcessor;
    }

    /**
     * Clears the callback but keeps the handler cached for reuse.
     */
    public void unbindCallBack() {
        if (mSchemeProcessor != null) {
            mSchemeProcessor.clearCallback();
        }
    }
}
