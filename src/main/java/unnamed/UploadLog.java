package unnamed;

import android.util.Log;

/**
 * The uploader's log; it writes only while UploadManager.setDebug(true) is on, warnings always.
 */
public class UploadLog {
    /**
     * Package-private and set through UploadManager.setDebug.
     */
    static boolean debug;

    public static void log(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        // Warnings ignore the debug flag.
        Log.w(tag, msg);
    }

    public static void logException(String tag, Throwable e) {
        if (debug) Log.d(tag, "exception", e);
    }
}
