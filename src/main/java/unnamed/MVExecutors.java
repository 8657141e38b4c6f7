/*
 * Lazily creates one shared executor, using double-checked locking on a volatile field. The pool
 * has no core threads and at most one worker, so queued tasks run one at a time in submission
 * order, and an idle worker exits after 60 seconds.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MVExecutors {

    private static volatile ExecutorService executor;

    public static ExecutorService getExecutor() {
        if (null == executor) {
            synchronized (MVExecutors.class) {
                if (null == executor) {
                    executor = new ThreadPoolExecutor(0, 1,
                            60L,
                            TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("MVEditor-createTimeline"));
                }
            }
        }
        return executor;
    }
}
