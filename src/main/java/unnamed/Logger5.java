/*
 * Writes to logcat under one tag, which setTag replaces, and prefixes each message with a sub-tag
 * and a space: after setTag("App"), debug("Net", "ok") logs "Net ok" under tag App. The Throwable
 * overloads pass the exception on, so logcat appends its stack trace.
 */
package unnamed;

import android.util.Log;

/**
 * Tagged logger behind LogUtils and Logger7; writes to android.util.Log.
 */
public class Logger5 {
    private String tag = "Logger";

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void debug(String subTag, String text) {
        Log.d(tag, subTag + " " + text);
    }

    public void info(String subTag, String text) {
        Log.i(tag, subTag + " " + text);
    }

    public void warn(String subTag, String text) {
        Log.w(tag, subTag + " " + text);
    }

    public void error(String subTag, String text) {
        Log.e(tag, subTag + " " + text);
    }

    public void info(String text, Throwable th) {
        Log.i(tag, text, th);
    }

    public void warn(String text, Throwable th) {
        Log.w(tag, text, th);
    }

    public void error(String text, Throwable th) {
        Log.e(tag, text, th);
    }

    public void info(String subTag, String text, Throwable th) {
        Log.i(tag, subTag + " " + text, th);
    }
}
