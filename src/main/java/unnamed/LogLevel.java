/*
 * Closed set of log levels, each holding an int from 7 (all) down to 3 (error), which
 * AnalyticsCore passes to Logger2.setLevels; the private constructor keeps other values out.
 */
package unnamed;

/**
 * various levels of logging
 */
public final class LogLevel {
    public static final LogLevel LEVEL_ALL = new LogLevel(7);
    public static final LogLevel LEVEL_DEBUG = new LogLevel(6);
    public static final LogLevel LEVEL_INFO = new LogLevel(5);
    public static final LogLevel LEVEL_WARN = new LogLevel(4);
    public static final LogLevel LEVEL_ERROR = new LogLevel(3);

    final int level;

    private LogLevel(int level) {
        this.level = level;
    }
}
