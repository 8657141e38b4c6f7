package unnamed;

/**
 * An upload's callbacks, each keyed by the uploaded file's path; UploadManager calls them on the
 * main looper.
 */
public interface UploadListener {
    /**
     * key is the file's path, so one listener can tell concurrent uploads apart.
     */
    void onUploadStart(String key);

    void onUploadProgress(String key, int progress);

    void onUploadRetry(String key, int retry);

    /** response is the channel's answer, {"data":"&lt;url of the stored file&gt;"}. */
    void onUploadSuccess(String key, String response);

    void onUploadFail(String key, int failCode, String message);

    void onGetTokenError(String key, int code, String message);
}
