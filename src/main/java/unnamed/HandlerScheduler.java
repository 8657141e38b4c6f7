/*
 * Implements Scheduler over an Android Handler bound to the looper of the constructing thread,
 * forwarding each call directly. It must therefore be constructed on the thread whose queue should
 * run the tasks.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

class HandlerScheduler implements Scheduler {
    private final Handler handler = new Handler(Looper.myLooper());

    @Override
    public void post(@NonNull Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void postAtFrontOfQueue(@NonNull Runnable runnable) {
        handler.postAtFrontOfQueue(runnable);
    }

    @Override
    public void postDelayed(@NonNull Runnable runnable, long millis) {
        handler.postDelayed(runnable, millis);
    }

    @Override
    public void remove(@NonNull Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
