/*
 * Routes camera log calls to LogUtil; warn writes at info level because it calls LogUtil.info.
 */
package unnamed;

/**
 * The camera code's logger; writes through LogUtil.
 */
public final class CameraLog {
    private CameraLog() {
    }

    public static void debug(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void warn(String tag, String message) {
        LogUtil.info(tag, message);
    }

    public static void error(String tag, String message) {
        LogUtil.error(tag, message);
    }
}
