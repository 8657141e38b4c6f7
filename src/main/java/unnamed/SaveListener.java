/*
 * Save callbacks: start, failure with a code, completion, and progress on a worker thread.
 */
package unnamed;

import android.support.annotation.WorkerThread;

public interface SaveListener {
    void onSaveStart();

    void onSaveFailed(int errorCode);

    void onSaveComplete();

    @WorkerThread
    void onSaveProgress(long progress, long duration);
}
