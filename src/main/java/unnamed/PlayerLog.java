/*
 * Static debug logging switch: log writes under the AVPlayer tag only after setEnabled(true), and
 * is off by default.
 */
package unnamed;

import android.util.Log;

public class PlayerLog {

    private static boolean enabled;

    public static void log(String info, String msg) {
        if (enabled) {
            Log.d("AVPlayer", "LOG(" + info + "): " + msg);
        }
    }

    public static void setEnabled(boolean enabled) {
        PlayerLog.enabled = enabled;
    }
}
