/*
 * Static front for logging that forwards every call to the BaseLogger singleton, taken once when
 * the class loads.
 */
package unnamed;

public class WebLogger {
    private static final BaseLogger logger = BaseLogger.getInstance();

    public static void debug(String format, Object... arguments) {
        // Each method adds exactly one stack frame, which AndroidLogger2's caller lookup counts on
        // to report the code that called WebLogger.
        logger.debug(format, arguments);
    }

    public static void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    public static void warn(String format, Object... arguments) {
        logger.warn(format, arguments);
    }

    public static void warnWithException(Throwable ex, String format, Object... arguments) {
        logger.warnWithException(ex, format, arguments);
    }

    public static void error(String format, Object... arguments) {
        logger.error(format, arguments);
    }

    public static void logError(Throwable ex) {
        logger.logError(ex);
    }
}
