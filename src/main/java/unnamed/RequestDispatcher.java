/*
 * Builds an OkHttp request for each WeiboUploadRequest and runs them in order on one client,
 * reporting each result by index to the callback and calling onFinish once all are done.
 */
package unnamed;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends Weibo API requests one after another and tells the callback about each, then onFinish. */
public class RequestDispatcher {
    /**
     * There is one instance and one OkHttpClient, so every call shares the client's connection
     * pool.
     */
    private static final RequestDispatcher INSTANCE = new RequestDispatcher();
    private final OkHttpClient client = new OkHttpClient();

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public void executeAsync(final WeiboRequestCallback callback, final WeiboUploadRequest... requests) {
        // Each call starts its own thread, so the callback runs off the main thread.
        new Thread(() -> execute(callback, requests), "weibo-request").start();
    }

    public void execute(WeiboRequestCallback callback, WeiboUploadRequest... requests) {
        for (int i = 0; i < requests.length; i++) {
            WeiboUploadRequest request = requests[i];
            // Any reply goes to onComplete with its body, whatever its status; onProgress jumps
            // straight to 100 once the reply is in.
            try (Response response = client.newCall(build(request)).execute()) {
                callback.onProgress(request.url, i, 100);
                callback.onComplete(request.url, i, response.body().string());
            } catch (Exception e) {
                // A failure is passed on with code -1 and the loop moves to the next request;
                // try-with-resources closes each response.
                callback.onError(request.url, i, -1, e);
            }
        }
        callback.onFinish();
    }

    private static Request build(WeiboUploadRequest request) {
        // Only GET puts params in the query; any other method is sent as POST.
        if ("GET".equals(request.method)) {
            HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
            for (Map.Entry<String, Object> e : request.params.entrySet()) {
                url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
            return new Request.Builder().url(url.build()).build();
        }
        RequestBody body;
        if (request.params.values().stream().anyMatch(v -> v instanceof File)) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : request.params.entrySet()) {
                if (e.getValue() instanceof File) {
                    File file = (File) e.getValue();
                    multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                } else {
                    multipart.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : request.params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
            body = form.build();
        }
        return new Request.Builder().url(request.url).post(body).build();
    }
}
