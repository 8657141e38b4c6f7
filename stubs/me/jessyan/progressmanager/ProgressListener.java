/* Stand-in for ProgressManager's ProgressListener (not served). */
package me.jessyan.progressmanager;

import me.jessyan.progressmanager.body.ProgressInfo;

public interface ProgressListener {

    /** Called on the main thread, at most once per refresh interval, and once when finished. */
    void onProgress(ProgressInfo progressInfo);

    /** {@code id} is the transfer's ProgressInfo id, or -1 when reported through notifyOnErorr. */
    void onError(long id, Exception e);
}
