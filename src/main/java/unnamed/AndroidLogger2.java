/*
 * Writes log lines to Android logcat under the tag "mtwebview", but only while the shared
 * debugEnabled flag from BaseLogger is true. Each message is formatted from the caller's format
 * and arguments, then prefixed with the calling class and method found on the current stack. The
 * stack-trace variants append the throwable's trace after a newline.
 */
package unnamed;

import android.util.Log;

public class AndroidLogger2 extends BaseLogger {
    @Override
    public void debug(String format, Object... arguments) {
        printLog(Log.DEBUG, format, arguments);
    }

    @Override
    public void info(String format, Object... arguments) {
        printLog(Log.INFO, format, arguments);
    }

    @Override
    public void warn(String format, Object... arguments) {
        printLog(Log.WARN, format, arguments);
    }

    @Override
    public void warnWithException(Throwable ex, String format, Object... arguments) {
        printLogWithStack(ex, Log.WARN, format, arguments);
    }

    @Override
    public void error(String format, Object... arguments) {
        printLog(Log.ERROR, format, arguments);
    }

    @Override
    public void logError(Throwable ex) {
        printLogWithStack(ex, Log.ERROR, "error occurred.");
    }

    protected void printLog(int type, String format, Object... arguments) {
        if (debugEnabled) {
            // The caller's message is formatted first and passed in as a %s argument, so any % it
            // contains is not read again as a format code.
            Log.println(type, "mtwebview", String.format("[%s] %s", callerTag(), String.format(format, arguments)));
        }
    }

    protected void printLogWithStack(Throwable ex, int type, String format, Object... arguments) {
        if (debugEnabled) {
            String log = String.format("[%s] %s", callerTag(), String.format(format, arguments)) + "\n" + Log.getStackTraceString(ex);
            Log.println(type, "mtwebview", log);
        }
    }

    private String callerTag() {
        final int CALLER_INDEX = 4;
        // Index 4 skips callerTag (0), printLog (1), the logger method (2) and the WebLogger
        // method (3), landing on the code that called WebLogger; calling the logger directly
        // shifts the result by one frame.
        StackTraceElement caller = new Throwable().getStackTrace()[CALLER_INDEX];
        return simpleClassName(caller.getClassName()) + "#" + caller.getMethodName();
    }

    private String simpleClassName(String s) {
        // For "a.b.Outer$Inner" this yields "Outer$Inner"; a name without a dot comes back as is.
        int dot = s.lastIndexOf(".");
        if (dot == -1) {
            return s;
        } else {
            return s.substring(dot + 1);
        }
    }
}
