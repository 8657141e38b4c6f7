/*
 * Supplies one shared thread pool through the holder-class idiom. The pool is built when
 * ExecutorHolder is first touched, on the first getExecutor or execute2 call.
 */
package unnamed;

import android.os.Process;
import android.support.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorUtil {

    public static Executor getExecutor() {
        return ExecutorHolder.threadPool;
    }

    public static void execute2(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    static final class ExecutorHolder {
        private static final int cpuCount = Runtime.getRuntime().availableProcessors();
        /**
         * Core size is cpuCount - 1 clamped to 2..4: 1 or 2 CPUs give 2 and 8 CPUs give 4. The
         * maximum is 2*cpuCount+1, so 8 CPUs give 17.
         */
        private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
        private static final int maxPoolSize = cpuCount * 2 + 1;
        /**
         * The queue is unbounded. ThreadPoolExecutor starts threads beyond the core size only when
         * the queue rejects a task, so surplus tasks wait here.
         */
        private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        private static final ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                // Threads are numbered from 1 and drop to background priority before running their
                // task.
                return new Thread(r, "MTAccount-ExecutorUtil #" + threadNumber.getAndIncrement()) {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        super.run();
                    }
                };
            }
        };

        private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS, workQueue, threadFactory);

        static {
            // Lets core threads also exit after 30 idle seconds, so an idle pool can shrink to no
            // threads.
            threadPool.allowCoreThreadTimeOut(true);
        }
    }
}
