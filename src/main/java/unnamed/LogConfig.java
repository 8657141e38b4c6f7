/*
 * Holds one process-wide LogSink that forwards debug and error output to an AndroidLogger
 * instance. It lets any Logger4 be switched between writing through that sink and having no sink
 * at all.
 */
package unnamed;

public class LogConfig {
    public static final String TAG = "@Wide";
    private static LogSink defaultSink = new AndroidLogger();
    /**
     * Every logger enabled here shares this one wrapper object, and each call reaches defaultSink
     * through it.
     */
    private static LogSink sink = new LogSink() {
        @Override
        public void debug(String tag, String msg) {
            defaultSink.debug(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            defaultSink.error(tag, msg);
        }
    };

    private static Logger4 logger = new Logger4(sink);

    public static void enableLogger(Logger4 enableLogger) {
        if (enableLogger != null) {
            enableLogger.setSink(sink);
        }
    }

    /**
     * With a null sink, Logger4's info and warn calls skip output, because both test the sink for
     * null first.
     */
    public static void disableLogger(Logger4 disableLogger) {
        if (disableLogger != null) {
            disableLogger.setSink(null);
        }
    }
}
