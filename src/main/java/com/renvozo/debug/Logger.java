/*
 * Gates error logging on a static level that starts at VERBOSE: logError and logErrorWithThrowable
 * forward to Android's Log.e only when that level is declared at or after ERROR in LoggerLevel,
 * choosing the overload that takes the throwable when one is given.
 */
package com.renvozo.debug;

import android.util.Log;

import unnamed.LogConfig;

public class Logger
{
    private static String tag;
    private static String prefix;
    private static LoggerLevel level;

    static
    {
        prefix = "";
        level = LoggerLevel.VERBOSE;
        Logger.tag = LogConfig.TAG;
    }

    public static void logError(final String s, final String s2) {
        logErrorWithThrowable(s, s2, null);
    }

    public static void logErrorWithThrowable(final String s, final String s2, final Throwable t) {
        // isSameOrLessThan is true when the receiver is declared at or after its argument, so NONE
        // suppresses errors while ERROR through VERBOSE let them through.
        if (!Logger.level.isSameOrLessThan(LoggerLevel.ERROR)) {
            return;
        }
        if (t == null) {
            Log.e(s, s2);
        }
        else {
            Log.e(s, s2, t);
        }
    }

    public enum LoggerLevel
    {
        NONE,
        ERROR,
        WARNING,
        INFO,
        Logger,
        VERBOSE;

        public static LoggerLevel ALL;

        static {
            ALL = LoggerLevel.VERBOSE;
        }

        public boolean isSameOrLessThan(final LoggerLevel loggerLevel) {
            return this.compareTo(loggerLevel) >= 0;
        }
    }
}
