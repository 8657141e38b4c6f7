/*
 * Maps scheme names to the WebMessageHandler classes that process them. Each constant creates its
 * handler by reflection on first request and keeps that one instance for all later requests.
 */
package com.renvozo.library.account.webauth.parse;

import android.support.annotation.Nullable;

import unnamed.CallbackEventHandler;
import unnamed.LoginConnectHandler;
import unnamed.WebMessageHandler;

public enum AccountSdkCommandData {
    /**
     * 登录连接的scheme
     */
    WEB_LOGIN_CONNECT("accountLoginConnect", LoginConnectHandler.class),

    /**
     * 从web打开app登录的scheme
     */
    WEB_OPEN_LOGIN("accountWebOpenAppLogin", CallbackEventHandler.class);

    private String mScheme;
    private WebMessageHandler mSchemeProcessor;
    private Class<? extends WebMessageHandler> mSchemeProcessorCls;

    AccountSdkCommandData(String scheme, Class<? extends WebMessageHandler> processor) {
        mScheme = scheme;
        mSchemeProcessorCls = processor;
    }

    /**
     * Compares lower-cased names, so "ACCOUNTLOGINCONNECT" matches WEB_LOGIN_CONNECT. Returns null
     * when nothing matches. A null scheme throws NullPointerException.
     */
    public static AccountSdkCommandData setScheme(String scheme) {
        for (AccountSdkCommandData s : values()) {
            if (s.mScheme.toLowerCase().equals(scheme.toLowerCase())) {
                return s;
            }
        }
        return null;
    }

    @Nullable
    public WebMessageHandler getSchemeProcessor() {
        // The cached instance lives on the enum constant, so every caller shares the same handler.
        if (mSchemeProcessor != null) {
            return mSchemeProcessor;
        }

        if (mSchemeProcessorCls != null) {
            try {
                // newInstance needs an accessible no-argument constructor. If it fails, the error
                // is printed and null is returned, and the next call tries again.
                mSchemeProcessor = mSchemeProcessorCls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mSchemeProcessor;
    }
}
