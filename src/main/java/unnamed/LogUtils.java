/*
 * Shares one logger and builds per-thread prefixes such as [Thread-12] for log lines.
 */
package unnamed;

public class LogUtils
{
    public static final Logger5 logger = new Logger5();

    public static String getThreadTag()
    {
        return "[Thread-" + Thread.currentThread().getId() + "]";
    }
}
