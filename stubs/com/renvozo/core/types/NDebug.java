// Stand-in for libmttypes' NDebug, the native core's debug log.
package com.renvozo.core.types;

import android.util.Log;

/**
 * Stands in for the native core's debug log (libmttypes' NDebug): writes to logcat.
 */
public class NDebug {
    private static final String TAG = "NDebug";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
