/*
 * Static logging wrapper that writes every message under the "MTCameraSDK" tag, with the caller's
 * tag in brackets. Debug output is dropped unless setEnabled(true) was called, while warnings and
 * errors only face the throttle check. All three levels share one lastLogTime, so a written
 * message at any level restarts the throttle window for the others.
 */
package unnamed;

import android.util.Log;

public class Logger3 {
    private static boolean enabled;

    /**
     * Updated only when a message is actually written. A millis of 0 lets every message through as
     * long as the clock does not step backwards.
     */
    private static long lastLogTime;

    public static void debug(String tag, String msg) {
        debugThrottled(tag, msg, 0);
    }

    /**
     * With millis 500, a warning 300 ms after the last written message of any level is dropped,
     * while one 600 ms after is written and restarts the window.
     */
    public static void warnThrottled(String tag, String msg, int millis) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime >= millis) {
            lastLogTime = currentTime;
            Log.w("MTCameraSDK", "[" + tag + "] " + msg);
        }
    }

    public static void debugThrottled(String tag, String msg, long millis) {
        if (!enabled)
            return;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime >= millis) {
            lastLogTime = currentTime;
            Log.d("MTCameraSDK", "[" + tag + "] " + msg);
        }
    }

    public static void setEnabled(boolean enabled) {
        Logger3.enabled = enabled;
    }

    public static void warn(String tag, String msg) {
        warnThrottled(tag, msg, 0);
    }

    public static void errorThrottled(String tag, String msg, long millis) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime >= millis) {
            lastLogTime = currentTime;
            Log.e("MTCameraSDK", "[" + tag + "] " + msg);
        }
    }

    public static void error(String tag, String msg) {
        errorThrottled(tag, msg, 0);
    }
}
