/*
 * Thin static wrappers over android.util.Log that return Log's result; only debug formats its
 * message.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

public class ArLog {
    public static int error(String tag, String message) {
        return Log.e(tag, message);
    }

    public static int info(String tag, String message) {
        return Log.i(tag, message);
    }

    public static int warn(String tag, String message) {
        return Log.w(tag, message);
    }

    /**
     * Locale.US keeps %f output such as 1.500000 the same on any device locale; a format/argument
     * mismatch throws from String.format.
     */
    public static int debug(String tag, String format, Object... args) {
        String message = String.format(Locale.US, format, args);
        return Log.d(tag, message);
    }
}
