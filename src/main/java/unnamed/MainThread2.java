/*
 * Static helpers for the Android main thread, all built on one Handler bound to the main Looper.
 * They test whether the caller is on that thread, run a task inline or post it, post with a delay,
 * or remove pending posts.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public class MainThread2 {
    private static Thread mainThread = Looper.getMainLooper().getThread();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    public static void runOnMainThread(@NonNull Runnable r) {
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(r);
        } else {
            r.run();
        }
    }

    public static void runDelayed(@NonNull Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void cancel(Runnable r) {
        if (r != null) {
            mainHandler.removeCallbacks(r);
        }
    }

}
