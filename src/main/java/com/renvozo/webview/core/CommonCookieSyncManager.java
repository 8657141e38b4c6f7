package com.renvozo.webview.core;

import android.content.Context;
import android.webkit.CookieSyncManager;

/**
 * The web view library's cookie sync, over the system CookieSyncManager.
 */
public class CommonCookieSyncManager {
    private static final CommonCookieSyncManager INSTANCE = new CommonCookieSyncManager();

    public static void createInstance(Context context) {
        CookieSyncManager.createInstance(context);
    }

    public static CommonCookieSyncManager getInstance() {
        return INSTANCE;
    }

    public void sync() {
        CookieSyncManager.getInstance().sync();
    }
}
