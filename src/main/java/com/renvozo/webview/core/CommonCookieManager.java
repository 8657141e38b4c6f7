package com.renvozo.webview.core;

import android.webkit.CookieManager;

/**
 * The web view library's cookie store, over the system CookieManager.
 */
public class CommonCookieManager {
    private static final CommonCookieManager INSTANCE = new CommonCookieManager();

    public static CommonCookieManager getInstance() {
        return INSTANCE;
    }

    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public boolean hasCookies() {
        return CookieManager.getInstance().hasCookies();
    }

    public void removeAllCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }

    public void flush() {
        CookieManager.getInstance().flush();
    }
}
