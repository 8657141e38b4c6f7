/*
 * Lazily creates one process-wide wrapper around the TBS WebIconDatabase instance and forwards
 * every icon database call to it. Requests adapt this class's own listener interface to the TBS
 * listener.
 */
package com.renvozo.webview.core;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebIconDatabase;

/**
 * TBS图标数据库管理器封装类。
 */
public class CommonWebIconDatabase {

    private static CommonWebIconDatabase sWebIconDatabase;
    private WebIconDatabase mTbsWebIconDatabase;

    private CommonWebIconDatabase() {
        mTbsWebIconDatabase = WebIconDatabase.getInstance();
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized CommonWebIconDatabase getInstance() {
        if (sWebIconDatabase == null) {
            sWebIconDatabase = new CommonWebIconDatabase();
        }
        return sWebIconDatabase;
    }

    public void open(String path) {
        mTbsWebIconDatabase.open(path);
    }

    public void close() {
        mTbsWebIconDatabase.close();
    }

    public void removeAllIcons() {
        mTbsWebIconDatabase.removeAllIcons();
    }

    /**
     * A null listener is allowed; the icon is still requested, but the result is dropped.
     */
    public void requestIconForPageUrl(String url, final IconListener iconListener) {
        mTbsWebIconDatabase.requestIconForPageUrl(url, new WebIconDatabase.IconListener() {
            @Override
            public void onReceivedIcon(String url, Bitmap icon) {
                if (iconListener != null) {
                    iconListener.onReceivedIcon(url, icon);
                }
            }
        });
    }

    public void bulkRequestIconForPageUrl(ContentResolver cr, String where, final IconListener iconListener) {
        mTbsWebIconDatabase.bulkRequestIconForPageUrl(cr, where, new WebIconDatabase.IconListener() {
            @Override
            public void onReceivedIcon(String url, Bitmap icon) {
                if (iconListener != null) {
                    iconListener.onReceivedIcon(url, icon);
                }
            }
        });
    }

    public void retainIconForPageUrl(String url) {
        mTbsWebIconDatabase.retainIconForPageUrl(url);
    }

    public void releaseIconForPageUrl(String url) {
        mTbsWebIconDatabase.releaseIconForPageUrl(url);
    }

    /**
     * Callback matching the TBS listener signature, invoked with the page url and its icon bitmap.
     */
    public interface IconListener {
        void onReceivedIcon(String url, Bitmap icon);
    }

}
