/*
 * Static logging front end over android.util.Log, with one global threshold held in level. Each
 * warning, debug, error and info overload funnels into a three-argument form. That form checks the
 * threshold, swaps a null message for "noMsg" and picks the Log call with or without a throwable.
 * Changing how much is logged means calling setDebugLevel; the default, VERBOSE, lets every call
 * through.
 */
package com.renvozo.library.util.Debug;

import android.util.Log;

public class Debug {
    private static String defaultTag = "Lumora";
    private static String projectTag = "Robin";
    private static DebugLevel level = DebugLevel.VERBOSE;

    public static void warning(String tag, String msg) {
        warning(tag, msg, null);
    }

    public static void warning(String tag, String msg, Throwable throwable) {
        // The check passes when level sits at or after the given constant in enum order. With
        // level INFO (3), WARNING (2) passes because 3 minus 2 is at least 0, while DEBUG (4)
        // gives -1 and is dropped.
        if (level.isSameOrLessThan(DebugLevel.WARNING)) {
            if (msg == null) {
                msg = "noMsg";
            }
            if (throwable == null) {
                Log.w(tag, msg);
            } else {
                Log.w(tag, msg, throwable);
            }
        }
    }


    public static void warning(String msg, Throwable throwable) {
        warning(defaultTag, msg, throwable);
    }

    public static void warning(Throwable throwable) {
        // Passes an empty message rather than null, so the line logs under the default tag with no
        // text instead of "noMsg".
        warning("", throwable);
    }


    public static void debug(String msg) {
        debug(defaultTag, msg, null);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable throwable) {
        if (level.isSameOrLessThan(DebugLevel.DEBUG)) {
            if (msg == null) {
                msg = "noMsg";
            }
            if (throwable == null) {
                Log.d(tag, msg);
            } else {
                Log.d(tag, msg, throwable);
            }
        }
    }

    public static void debug(String msg, Throwable throwable) {
        debug(defaultTag, msg, throwable);
    }

    public static void debug(Throwable throwable) {
        // This call resolves to debug(String msg, Throwable), so the default tag text also becomes
        // the message.
        debug(defaultTag, throwable);
    }


    public static void error(String msg) {
        error(defaultTag, msg, null);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        if (level.isSameOrLessThan(DebugLevel.ERROR)) {
            if (msg == null) {
                msg = "noMsg";
            }
            if (throwable == null) {
                Log.e(tag, msg);
            } else {
                Log.e(tag, msg, throwable);
            }
        }
    }

    public static void error(String msg, Throwable throwable) {
        error(defaultTag, msg, throwable);
    }

    public static void error(Throwable throwable) {
        // The overload resolves the same way as in debug(Throwable), so the default tag serves as
        // both the tag and the message.
        error(defaultTag, throwable);
    }


    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable throwable) {
        if (level.isSameOrLessThan(DebugLevel.INFO)) {
            if (msg == null) {
                msg = "noMsg";
            }
            if (throwable == null) {
                Log.i(tag, msg);
            } else {
                Log.i(tag, msg, throwable);
            }
        }
    }

    public static void debug2(String tag, String msg) {
        debug(tag, msg);
    }

    public static void printStackTrace(Exception e) {
            // Prints through the throwable itself to standard error and ignores level entirely.
            e.printStackTrace();
    }

    public static DebugLevel getDebugLevel() {
        return level;
    }

    /**
     * 设置debug输出的内容
     */
    public static void setDebugLevel(DebugLevel pDebugLevel) {
        // Rejecting null keeps level non-null, and every logging method dereferences level without
        // a check.
        if (pDebugLevel == null) {
            throw new IllegalArgumentException("pDebugLevel must not be null!");
        }
        level = pDebugLevel;
    }

    public enum DebugLevel implements Comparable<DebugLevel> {
        NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE;

        /**
         * A non-final static alias that points at VERBOSE, the most permissive constant, unless it
         * is reassigned.
         */
        public static DebugLevel ALL = DebugLevel.VERBOSE;

        public boolean isSameOrLessThan(DebugLevel other) {
            return this.compareTo(other) >= 0;
        }
    }
}
