package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker that builds editor timelines off the main thread.
 */
public final class EditorThreadPool {
    /**
     * A single thread runs timeline builds one at a time in submit order; as a daemon thread it
     * does not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "MVEditor-worker");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
