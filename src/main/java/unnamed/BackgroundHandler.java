/*
 * Starts one background thread with a looper at construction and queues runnables onto it, so
 * everything posted runs in order on that single thread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {
    protected HandlerThread thread = new HandlerThread("web_handler_thread");
    protected volatile Handler handler;

    public BackgroundHandler() {
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable runnable) {
                if (handler != null) {
                        handler.post(runnable);
                    }
            }
}
