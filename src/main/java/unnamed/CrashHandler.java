package unnamed;

/**
 * Logs an uncaught exception, then hands it on to the handler installed before (bugly's).
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger2.error("CrashHandler", "Uncaught in %s: %s", t.getName(), e);
        // With no earlier handler, the exception is only logged and nothing else is told of it.
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
