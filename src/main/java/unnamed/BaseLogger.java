/*
 * Holds the process-wide logger: getInstance creates an AndroidLogger2 on the first call and
 * returns that same object afterwards.
 */
package unnamed;

public abstract class BaseLogger {
    private static BaseLogger instance;

    /**
     * Static and volatile so that one switch, read by every logger instance, turns output on or
     * off across threads.
     */
    protected static volatile boolean debugEnabled;

    public static BaseLogger getInstance() {
        if (instance == null) {
            instance = new AndroidLogger2();
        }
        return instance;
    }

    public abstract void debug(String format, Object... arguments);
    public abstract void info(String format, Object... arguments);
    public abstract void warn(String format, Object... arguments);
    public abstract void warnWithException(Throwable ex, String format, Object... arguments);
    public abstract void error(String format, Object... arguments);
    public abstract void logError(Throwable ex);
}
