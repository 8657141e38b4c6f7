/*
 * Static wrapper over android.util.Log that writes debug and error messages, under the default tag
 * or a caller's tag, only when the static level lets them through.
 */
package com.renvozo.media.tools.utils.debug;

import android.util.Log;

public class Logger{

    private static String tag = "MultimediaTools";
    private static String prefix = "";
    /**
     * This level gates both log methods; at VERBOSE every debug and error call reaches Log, while
     * NONE would silence both.
     */
    private static Logger.LoggerLevel level = LoggerLevel.VERBOSE;

    public Logger() {
    }

    public static void logDebug(String message) {
        logDebug(tag, message, (Throwable)null);
    }

    public static void logDebug(String tag, String message) {
        logDebug(tag, message, (Throwable)null);
    }

    /**
     * The Throwable overload is used only when tr is non-null, so a stack trace is added just when
     * one is given.
     */
    public static void logDebug(String tag, String message, Throwable tr) {
        if(level.isSameOrLessThan(LoggerLevel.Logger)) {
            if(tr == null) {
                Log.d(tag, message);
            } else {
                Log.d(tag, message, tr);
            }
        }

    }


    public static void logError(String message) {
        logError(tag, message, (Throwable)null);
    }

    public static void logError(String tag, String message) {
        logError(tag, message, (Throwable)null);
    }

    public static void logError(String tag, String message, Throwable tr) {
        if(level.isSameOrLessThan(LoggerLevel.ERROR)) {
            if(tr == null) {
                Log.e(tag, message);
            } else {
                Log.e(tag, message, tr);
            }
        }

    }

    public static enum LoggerLevel {
        NONE,
        ERROR,
        WARNING,
        INFO,
        Logger,
        VERBOSE;

        public static Logger.LoggerLevel ALL = VERBOSE;

        private LoggerLevel() {
        }

        /**
         * True when this level's ordinal is at or above otherLevel's; e.g. VERBOSE (5) against
         * ERROR (1) passes, but NONE (0) against ERROR fails.
         */
        public boolean isSameOrLessThan(Logger.LoggerLevel otherLevel) {
            return this.compareTo(otherLevel) >= 0;
        }
    }
}
