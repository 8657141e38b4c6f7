/*
 * Static logging front end around one shared Logger4: info, warn and error put a fixed prefix
 * before the module tag and are dropped while disabled. setEnabled also attaches LogConfig's sink
 * to the logger or detaches it. The logger starts with no sink, so nothing is output until
 * setEnabled(true) has been called, even though enabled starts as true.
 */
package unnamed;

public class PlayerLog2 {

    public static void setEnabled(boolean enabled) {
        PlayerLog2.enabled = enabled;
        if (enabled) {
            LogConfig.enableLogger(getLogger());
        } else {
            LogConfig.disableLogger(getLogger());
        }
    }

    private static boolean enabled = true;

    public static void info(String moduleTag, String message) {
        if (!enabled) {
            return;
        }
        logger.info(tagPrefix + moduleTag, message);
    }

    public static void warn(String moduleTag, String message) {
        if (!enabled) {
            return;
        }
        logger.warn(tagPrefix + moduleTag, message);
    }

    /**
     * The parameter named tagPrefix is the module tag joined after the field of that name. The
     * null message becomes "noMsg" followed by the stack trace in Logger4.
     */
    public static void error(String tagPrefix, Throwable throwable) {
        if (!enabled) {
            return;
        }
        logger.warn(PlayerLog2.tagPrefix + tagPrefix, null, throwable);
    }


    private static String tagPrefix = "MTMV[MTMVEditor]";

    private static final Logger4 logger = new Logger4();


    public static Logger4 getLogger() {
        return logger;
    }
}
