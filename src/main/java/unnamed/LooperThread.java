package unnamed;

import android.os.HandlerThread;

/**
 * A HandlerThread that tells its listener once its looper is prepared, on the thread itself.
 */
class LooperThread extends HandlerThread {
    private Listener listener;

    LooperThread(String name) {
        super(name);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the new thread once its looper exists and before it starts looping. A listener set
     * after that point is never told.
     */
    @Override
    protected void onLooperPrepared() {
        if (listener != null) {
            listener.onThreadReady(this);
        }
    }

    interface Listener {
        void onThreadReady(HandlerThread thread);
    }
}
