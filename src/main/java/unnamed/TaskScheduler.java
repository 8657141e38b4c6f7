/*
 * Process-wide Scheduler that forwards each call to a delegate. It starts with a PendingScheduler
 * and switches to a HandlerScheduler when the LooperThread reports ready. During the swap the old
 * delegate, if DelegateAware, is pointed at the new one. All forwarding methods and swapDelegate
 * synchronize on this object, so no call reaches a delegate in the middle of a swap.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

public class TaskScheduler implements Scheduler {
    /**
     * Created eagerly when the class loads, which also starts the thread.
     */
    private static TaskScheduler instance = new TaskScheduler();

    private final LooperThread thread;

    private Scheduler delegate;

    private TaskScheduler() {
        this.delegate = new PendingScheduler();
        // thread
        this.thread = new LooperThread("MTAnalytics-Thread");
        this.thread.setListener(new LooperThread.Listener() {
            @Override
            public void onThreadReady(HandlerThread thread) {
                swapDelegate();
            }
        });

        this.thread.start();
    }

    public static Scheduler get() {
        return instance;
    }

    @Override
    public synchronized void post(@NonNull Runnable runnable) {
        delegate.post(runnable);
    }

    @Override
    public synchronized void postAtFrontOfQueue(@NonNull Runnable runnable) {
        delegate.postAtFrontOfQueue(runnable);
    }

    @Override
    public synchronized void postDelayed(@NonNull Runnable runnable, long millis) {
        delegate.postDelayed(runnable, millis);
    }

    @Override
    public synchronized void remove(@NonNull Runnable runnable) {
        delegate.remove(runnable);
    }

    public static void addIdleHandler(MessageQueue.IdleHandler handler) {
        IdleHandlerQueue.addIdleHandler2(handler);
    }

    /**
     * Switch internal scheduler.
     */
    @WorkerThread
    private synchronized void swapDelegate() {
        Scheduler next = new HandlerScheduler();
        Scheduler old = this.delegate;
        if(old instanceof DelegateAware) {
            ((DelegateAware) old).setDelegate(next);
        }
        this.delegate = next;
    }
}
