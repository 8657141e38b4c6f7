/*
 * Prints formatted lines to logcat, filtered by a console level where smaller numbers are more
 * severe: error 3, warn 4, info and log 5, debug 6. The default of 7 lets every line through;
 * setLevels(4, x) keeps only warn and error.
 */
package unnamed;

import android.util.Log;

/**
 * The analytics SDK's log: String.format style messages, printed when the console level allows.
 */
public final class Logger2 {
    private static int consoleLevel = 7;

    public static void setLevels(int console, int file) {
        consoleLevel = console;
    }

    public static void log(String tag, String fmt, Object... args) {
        print(5, Log.INFO, tag, fmt, args);
    }

    public static void debug(String tag, String fmt, Object... args) {
        print(6, Log.DEBUG, tag, fmt, args);
    }

    public static void info(String tag, String fmt, Object... args) {
        print(5, Log.INFO, tag, fmt, args);
    }

    public static void warn(String tag, String fmt, Object... args) {
        print(4, Log.WARN, tag, fmt, args);
    }

    public static void error(String tag, String fmt, Object... args) {
        print(3, Log.ERROR, tag, fmt, args);
    }

    private static void print(int level, int priority, String tag, String fmt, Object... args) {
        if (level > consoleLevel) return;
        // With no arguments the text is printed as given, so a literal % needs no escaping, and a
        // null message prints as "null".
        Log.println(priority, tag, args.length == 0 ? String.valueOf(fmt) : String.format(fmt, args));
    }
}
