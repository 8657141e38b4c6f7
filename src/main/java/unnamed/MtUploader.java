package unnamed;

import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends one file to an upload channel: POST &lt;url&gt;?token=&amp;key= with the file as the body.
 * The channel's answer, {"data":"&lt;url of the stored file&gt;"}, comes back as it was sent.
 */
public class MtUploader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final ApiRequest request = new ApiRequest();

    public String upload(MtUploadBean bean, MtTokenItem item, ProgressRequestBody.UploadProgressListener listener) throws IOException {
        request.setUrl(item.getUrl());
        request.addQueryParam("token", item.getToken());
        request.addQueryParam("key", item.getKey());
        request.addFile("file", new File(bean.getFile()));
        request.setProgressListener(listener);
        Call call = CLIENT.newCall(request.buildRequest());
        // The call is given to the request before execute, so cancel() from another thread can
        // stop it.
        request.setCall(call);
        // execute blocks. try-with-resources closes the response even when the IOException below
        // is thrown.
        try (Response response = call.execute()) {
            // The body is read before the status check so that the error message carries the
            // server's text.
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("upload answered " + response.code() + ": " + body);
            }
            return body;
        }
    }

    public void cancel() {
        request.cancel();
    }
}
