package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * HTTP for the analytics SDK (POSTs a binary body and keeps the status code and reply body)
 * and for the account SDK (sends an ApiRequest on OkHttp and hands the reply to the callback).
 */
public class HttpClient {
    public HttpResponse post(String url, byte[] data) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The body is sent as raw bytes.
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            int code = connection.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, which can be null; the
            // body is then empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                IoUtil.copy(in, body);
                IoUtil.close(in);
            }
            return new HttpResponse(code, body.toByteArray());
        } catch (Exception e) {
            Logger2.error("HttpClient", "post " + url + ": " + e);
            // Status 0 with a null body means no HTTP exchange finished, whatever the cause.
            return new HttpResponse(0, null);
        } finally {
            // The connection is disconnected on every path, including failure.
            if (connection != null) connection.disconnect();
        }
    }

    public static class HttpResponse {
        private final int statusCode;
        private final byte[] body;

        HttpResponse(int statusCode, byte[] body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public byte[] getBody() {
            return body;
        }
    }

    private static final HttpClient INSTANCE = new HttpClient();
    private static final Callback IGNORE = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
        }

        @Override
        public void onResponse(Call call, Response response) {
            // With no callback, the response is still closed so its connection is freed.
            response.close();
        }
    };
    private final BreakpointResumeInterceptor resumeInterceptor = new BreakpointResumeInterceptor();
    private OkHttpClient client = new OkHttpClient.Builder().addInterceptor(resumeInterceptor).build();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void enqueue(ApiRequest request, BaseCallback callback) {
        enqueue(client, request, callback);
    }

    /** Sends the request with the config's timeouts. */
    public void enqueue(ApiRequest request, BaseCallback callback, HttpConfig config) {
        enqueue(clientFor(config), request, callback);
    }

    /** Sends the request now with the config's timeouts and, if set, its Dns; a null config uses the defaults. */
    public HttpResult execute(ApiRequest request, HttpConfig config) throws IOException {
        // The request keeps its call, so it can be cancelled later.
        Call call = (config == null ? client : clientFor(config)).newCall(request.buildRequest());
        request.setCall(call);
        return new HttpResult(request, call.execute());
    }

    private OkHttpClient clientFor(HttpConfig config) {
        // newBuilder keeps the resume interceptor and shares the connection pool. Only this
        // request gets the new timeouts.
        OkHttpClient.Builder builder = client.newBuilder().connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);
        if (config.getDns() != null) {
            builder.dns(config.getDns());
        }
        return builder.build();
    }

    private void enqueue(OkHttpClient client, ApiRequest request, BaseCallback callback) {
        Call call = client.newCall(request.buildRequest());
        request.setCall(call);
        if (callback != null) {
            callback.setTask(request);
        }
        // With a null callback, IGNORE is used.
        call.enqueue(callback != null ? callback.getCallback() : IGNORE);
    }

    public void get(ApiRequest request, BaseCallback callback) {
        enqueue(request, callback);
    }

    public void post(ApiRequest request, BaseCallback callback) {
        enqueue(request, callback);
    }

    public void download(ApiRequest request, BaseCallback callback) {
        // Only a FileDownloadCallback gets the record and resume; any other callback is sent as a
        // plain request.
        if (callback instanceof FileDownloadCallback) {
            // A file download keeps its record (DownloadRecordDb) and resumes with a Range from
            // the bytes already written (BreakpointResumeInterceptor).
            request.setContext(AppContext.getContext());
            request.addHeader("RFBP", "1");
            resumeInterceptor.addTask(request, ((FileDownloadCallback) callback).getFileSavePath());
        }
        enqueue(request, callback);
    }

    public HttpResult execute(ApiRequest request) throws IOException {
        return new HttpResult(request, client.newCall(request.buildRequest()).execute());
    }

    public void setConfig(HttpConfig config) {
        // This replaces the client for later requests only; calls already made keep the old one. A
        // single value sets both the connect and read timeouts.
        client = client.newBuilder().connectTimeout(config.getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getTimeout(), TimeUnit.MILLISECONDS).build();
    }
}
