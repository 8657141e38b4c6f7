package unnamed;

/**
 * The app's logger facade.
 */
public final class AppLogger {
    private AppLogger() {
    }

    /**
     * Errors worth a report: logged at error level.
     */
    public static final class ErrorReporter {
        private ErrorReporter() {
        }

        public static void log(String tag, String message) {
            LogUtil.error(tag, message);
        }
    }
}
