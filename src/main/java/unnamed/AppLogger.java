package unnamed;

import com.renvozo.library.util.Debug.Debug;

/**
 * The app's logger facade.
 */
public final class AppLogger {
    private AppLogger() {
    }

    /** Whether Debug's level lets debug messages through. */
    public static boolean shouldPrintLog() {
        // isSameOrLessThan counts DEBUG itself as allowed.
        return Debug.getDebugLevel().isSameOrLessThan(Debug.DebugLevel.DEBUG);
    }

    /**
     * Errors worth a report: logged at error level.
     */
    public static final class ErrorReporter {
        private ErrorReporter() {
        }

        public static void log(String tag, String message) {
            // Reports go only to LogUtil.error; nothing else is sent.
            LogUtil.error(tag, message);
        }
    }
}
