package unnamed;

import android.support.annotation.NonNull;

/**
 * 上传成功和失败回调
 */
public interface UploadCallback {
    /**
     * @param timeOfUse the mile-seconds of upload used.
     */
    void onUploaded(long timeOfUse, @NonNull HttpClient.HttpResponse response);
}
