package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The analytics SDK's HTTP client: POSTs a binary body and keeps the status code and reply body.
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
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                IoUtil.copy(in, body);
                IoUtil.close(in);
            }
            return new HttpResponse(code, body.toByteArray());
        } catch (Exception e) {
            Logger2.error("HttpClient", "post " + url + ": " + e);
            return new HttpResponse(0, null);
        } finally {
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
}
