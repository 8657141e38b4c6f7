/*
 * Posting contract for the SDK thread: queue a task, queue it first, queue it after a delay, or
 * withdraw it.
 */
package unnamed;

import android.support.annotation.NonNull;

/**
 * Runs tasks on the SDK's thread.
 */
public interface Scheduler {
    void post(@NonNull Runnable runnable);

    void postAtFrontOfQueue(@NonNull Runnable runnable);

    void postDelayed(@NonNull Runnable runnable, long millis);

    void remove(@NonNull Runnable runnable);
}
