/*
 * Sends the library's messages to Android's log under the one tag "libmtsns", with one method per
 * level: verbose, debug, info and error.
 */
package com.renvozo.libmtsns.framwork.util;

import android.util.Log;

/** The SNS library's log. */
public class SNSLog {
    private static final String TAG = "libmtsns";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
