/*
 * Wraps android.util.Log behind a global on/off switch and a level threshold, and always logs
 * under one fixed tag. Each method drops the message when logging is off or the message is empty.
 */
package com.renvozo.library.account.util;

import android.text.TextUtils;
import android.util.Log;

public class AccountSdkLog {

    /**
     * Log 级别
     */
    public enum DebugLevel {
        NONE,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        VERBOSE;
        /**
         * values()[VERBOSE.ordinal()] is VERBOSE itself, the last and lowest level.
         */
        public static DebugLevel ALL = DebugLevel
                .values()[VERBOSE.ordinal()];

        /**
         * 是否等同或者小于设置的log等级（枚举数值小的等级高否则等级低）
         *
         * @param level
         * @return
         */
        public boolean isSameOrLessThan(DebugLevel level) {
            // True when this level's ordinal is at least the given one. With level set to ALL
            // (VERBOSE), every check passes; for example, VERBOSE against DEBUG compares 5 to 4
            // and is true.
            return this.compareTo(level) >= 0;
        }
    }

    /**
     * debug打开
     */
    private static boolean enabled = false;
    /**
     * 默认是最低级别
     */
    private static DebugLevel level = DebugLevel.ALL;

    private static String tag = "AccountLog";

    /**
     * 设置Account Log是否打开
     *
     * @param enabled
     */
    public static void setEnabled(boolean enabled) {
        AccountSdkLog.enabled = enabled;
    }


    /**
     * debug 级别log
     *
     * @param message
     */
    public static void debug(final String message) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (level.isSameOrLessThan(DebugLevel.DEBUG)) {
            Log.d(tag, message);
        }
    }

    /**
     * warning 级别log
     *
     * @param message
     */
    public static void warn(final String message) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (level.isSameOrLessThan(DebugLevel.WARNING)) {
            Log.w(tag, message);
        }
    }

    /**
     * error 级别log
     *
     * @param message
     */
    public static void error(final String message) {
        if (!enabled) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (level.isSameOrLessThan(DebugLevel.ERROR)) {
            Log.e(tag, message);
        }
    }
}
