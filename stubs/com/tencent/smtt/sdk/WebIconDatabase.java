/* Stand-in for X5's sdk.WebIconDatabase (not served): like the system icon database on current Android, it stores nothing and never calls back. */
package com.tencent.smtt.sdk;

import android.content.ContentResolver;
import android.graphics.Bitmap;

public class WebIconDatabase {

    private static WebIconDatabase instance;

    private WebIconDatabase() {
    }

    public static synchronized WebIconDatabase getInstance() {
        if (instance == null) {
            instance = new WebIconDatabase();
        }
        return instance;
    }

    public void open(String path) {
    }

    public void close() {
    }

    public void removeAllIcons() {
    }

    public void requestIconForPageUrl(String url, IconListener listener) {
    }

    public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
    }

    public void retainIconForPageUrl(String url) {
    }

    public void releaseIconForPageUrl(String url) {
    }

    public interface IconListener {
        void onReceivedIcon(String url, Bitmap icon);
    }
}
