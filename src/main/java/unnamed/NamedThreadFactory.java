/*
 * ThreadFactory that names each thread from a prefix plus two counters, and makes every thread
 * non-daemon with normal priority.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private static final AtomicInteger poolNumber = new AtomicInteger(1);

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private String namePrefix;

    public NamedThreadFactory(@NonNull String name) {
        this.namePrefix = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Both counters advance on every call, so for prefix "X" the first thread is "X1-thread-1"
        // and the same factory's second is "X2-thread-2".
        StringBuilder sb = new StringBuilder()
                .append(namePrefix)
                .append(poolNumber.getAndIncrement())
                .append("-thread-")
                .append(threadNumber.getAndIncrement());
        Thread thread = new Thread(r, sb.toString());
        // A new Thread inherits its daemon flag and priority from the thread creating it, so both
        // are reset here.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        if (thread.getPriority() != Thread.NORM_PRIORITY) {
            thread.setPriority(Thread.NORM_PRIORITY);
        }
        return thread;
    }
}
