/*
 * Pairs a request's task with its OkHttp Response and gives null-safe access to status, headers
 * and body. The task's URL serves as the id. Every accessor falls back to -1, null or an empty id
 * when the response or task is absent.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class HttpResult {

    private ApiRequest task;
    private Response response;

    public HttpResult(ApiRequest task, Response response) {
        this.task = task;
        this.response = response;
    }

    public String getTaskId() {
        return task == null ? "" : task.getUrl();
    }

    public Response getResponse() {
        return response;
    }

    public int getCode() {
        if (response != null)
            return response.code();
        return -1;
    }

    public String getHeader(String key) {
        if (response != null)
            return response.header(key);
        return null;
    }

    public Map<String, List<String>> getHeaders() {
        if (response != null)
            return response.headers().toMultimap();
        return null;
    }

    public String getBodyString() {
        if (response != null)
            try {
                // OkHttp response bodies can be read only once, so a later call to this or
                // getBodyStream will not see the same content; an IOException yields null.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return null;
    }

    public InputStream getBodyStream() {
        return response != null ? response.body().byteStream() : null;
    }

    public void close() {
        try {
            if (response != null)
                response.close();
        } catch (Exception e) {

        }
    }
}
