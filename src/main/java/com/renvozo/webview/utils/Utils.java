package com.renvozo.webview.utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renvozo.webview.core.CommonWebView;

import java.io.File;

import unnamed.AppContext;

/**
 * Logging and file helpers of the web view library; logs only while CommonWebView.setWriteLog(true).
 */
public class Utils {

    public static void d(String tag, String msg) {
        // Checked on every call, so setWriteLog takes effect at once.
        if (CommonWebView.isWriteLog()) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (CommonWebView.isWriteLog()) {
            Log.e(tag, msg);
        }
    }

    /**
     * Tells the media store about a new file so galleries show it.
     */
    public static void scanFile(String path) {
        AppContext.getContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * Total size in bytes of the files under dir.
     */
    public static long getDirSize(File dir) {
        // A plain file counts its own length, so a file can be passed as well.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable directory; it then counts as 0.
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }
}
