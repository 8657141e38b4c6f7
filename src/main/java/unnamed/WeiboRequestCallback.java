package unnamed;

/** Told about each request of a RequestDispatcher batch, then once when the batch ends. */
public abstract class WeiboRequestCallback {
    /** The server's answer; returns whether it counts as a success. */
    public abstract boolean onComplete(String url, long taskId, String result);

    /** The request could not be sent or got no answer; state is the HTTP status or -1. */
    public abstract void onError(String url, long taskId, int state, Exception e);

    /**
     * Does nothing by default. Override to follow progress.
     */
    public void onProgress(String url, long taskId, int progress) {
    }

    /**
     * Called once after the batch ends. Does nothing by default.
     */
    public void onFinish() {
    }
}
