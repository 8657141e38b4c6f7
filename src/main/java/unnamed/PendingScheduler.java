/*
 * Buffers posted tasks in lists until setDelegate passes them to a real Scheduler: front tasks
 * first, then the queue, then delayed tasks with their remaining time.
 */
package unnamed;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps tasks until its delegate is set, then hands them on in order (front-of-queue ones first).
 */
class PendingScheduler implements Scheduler, DelegateAware {
    private final List<Runnable> front = new ArrayList<>();
    private final List<Runnable> queue = new ArrayList<>();
    /**
     * Absolute uptime deadlines, each at the same index as its task in delayedTasks; remove
     * deletes both by that index so the two lists stay aligned.
     */
    private final List<Long> delayed = new ArrayList<>();
    private final List<Runnable> delayedTasks = new ArrayList<>();

    @Override
    public void post(@NonNull Runnable runnable) {
        queue.add(runnable);
    }

    @Override
    public void postAtFrontOfQueue(@NonNull Runnable runnable) {
        // Inserting at index 0 makes the latest front post go first among the front tasks.
        front.add(0, runnable);
    }

    @Override
    public void postDelayed(@NonNull Runnable runnable, long millis) {
        delayedTasks.add(runnable);
        delayed.add(SystemClock.uptimeMillis() + millis);
    }

    @Override
    public void remove(@NonNull Runnable runnable) {
        front.remove(runnable);
        queue.remove(runnable);
        int i = delayedTasks.indexOf(runnable);
        if (i >= 0) {
            delayedTasks.remove(i);
            delayed.remove(i);
        }
    }

    @Override
    public void setDelegate(Scheduler delegate) {
        for (Runnable r : front) delegate.post(r);
        for (Runnable r : queue) delegate.post(r);
        for (int i = 0; i < delayedTasks.size(); i++) {
            // The remaining delay is recomputed and clamped: postDelayed(r, 500) at uptime 1000
            // with setDelegate at 1200 gives 300, and at 1700 gives 0.
            delegate.postDelayed(delayedTasks.get(i), Math.max(0, delayed.get(i) - SystemClock.uptimeMillis()));
        }
    }
}
