/*
 * A lazily created singleton whose sync flushes the system cookie store. Both static methods lock
 * the class, so concurrent first calls still create a single instance.
 */
package com.renvozo.webview.core;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Writes CommonWebView cookies to storage; createInstance must come first.
 */
public class CommonCookieSyncManager {

    private static CommonCookieSyncManager sInstance;

    /**
     * The context is not used. Later calls return the instance made by the first call.
     */
    public static synchronized CommonCookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommonCookieSyncManager();
        }
        return sInstance;
    }

    public static synchronized CommonCookieSyncManager getInstance() {
        // Until createInstance has run once, getInstance throws instead of returning null.
        if (sInstance == null) {
            throw new IllegalStateException("CommonCookieSyncManager.createInstance() needs to be called first");
        }
        return sInstance;
    }

    public void sync() {
        CookieManager.getInstance().flush();
    }
}
