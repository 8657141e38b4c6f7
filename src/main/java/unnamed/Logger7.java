/*
 * Static logging front end with a fixed default tag, backed by one Logger5 and two optional
 * printer hooks. Each level method forwards to a Logger5 method with a different name: verbose
 * goes to error, info to debug, warn to warn and error to info, so the Logger5 level does not
 * match the method name. dispatchEvent also forwards structured events to printer, and
 * logWithCaller sends caller details to debugPrinter; each hook is skipped while null.
 */
package unnamed;

public class Logger7
{
    /**
     * Optional hooks; null turns forwarding off.
     */
    private static LogPrinter printer;
    private static LogPrinter debugPrinter;

    private static Logger5 logger = new Logger5();

    static
    {
        // The default tag is applied to the shared Logger5 when the class loads.
        logger.setTag("ChaosDispatch");
    }

    public static void verbose(String tag, String text)
    {
        logger.error(tag, text);
    }

    public static void verbose(String text)
    {
        verbose("ChaosDispatch", text);
    }

    public static void verboseThrowable(String text, Throwable th)
    {
        logger.error(text, th);
    }

    public static void info(String tag, String text)
    {
        logger.debug(tag, text);
    }

    public static void info(String text)
    {
        info("ChaosDispatch", text);
    }

    public static void warn(String tag, String text)
    {
        logger.warn(tag, text);
    }

    public static void warn(String text)
    {
        warn("ChaosDispatch", text);
    }

    public static void infoThrowable(String text, Throwable th)
    {
        logger.warn(text, th);
    }

    public static void error(String tag, String text)
    {
        logger.info(tag, text);
    }

    public static void warnThrowable(String text, Throwable th)
    {
        logger.info(text, th);
    }

    public static void errorThrowable(String tag, String text, Throwable th)
    {
        logger.info(tag, text, th);
    }

    public static void error(String text)
    {
        error("ChaosDispatch", text);
    }

    public static void dispatchEvent(int level, int code, Object obj)
    {
        // The event is always logged first, e.g. level 2, code 5 and object 1 give '2:5:1'.
        verbose(level + ":" + code + ":" + obj);
        if (null != printer)
        {
            printer.print(level, code, obj);
        }
    }

    public static void logWithCaller(String tag, Object data)
    {
        // The stack walk is skipped entirely when no debug printer is set.
        if (null == debugPrinter)
        {
            return;
        }
        // index 2 is the method that called this one
        StackTraceElement stack = Thread.currentThread().getStackTrace()[2];
        // Trims the package, e.g. class a.b.Foo and method bar give 'Foo#bar'.
        String canonicalName = stack.getClassName();
        String caller = canonicalName.substring(
                canonicalName.lastIndexOf(".") + 1) + "#" + stack.getMethodName();

        // Sent with level and code 0 and the array caller, tag, data.
        debugPrinter.print(0, 0, new Object[]{caller, tag, data});
    }

    public interface LogPrinter
    {
        void print(int level, int code, Object text);
    }
}
