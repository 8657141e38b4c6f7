/*
 * Plain request holder with public fields, filled through RequestBuilder and read by the HTTP
 * client.
 */
package unnamed;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public String url;
    public String method;
    public Map<String, String> headers = new HashMap<>();
    public Map<String, String> params = new HashMap<>();
    /**
     * Timeouts are in milliseconds: 10 s to read, 5 s to connect.
     */
    public int readTimeout = 10 * 1000;
    public int connectTimeout = 5 * 1000;
    public Proxy proxy = null;

    public String toUrl() throws UnsupportedEncodingException {
        String url = this.url;
        if (this.method.equals("GET") && this.params != null) {
            url += "?";
            for (Map.Entry<String, String> entry  : this.params.entrySet()) {
                url += URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
            }
            // Drops the trailing "&". With no params it drops the "?" instead, so the URL comes
            // back unchanged. Example: {q: "a b"} gives url + "?q=a+b". Only an exact "GET" adds
            // params.
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static class RequestBuilder {
        private HttpRequest request;

        public RequestBuilder(String url) {
            this(url, "GET");
        }
        /**
         * An empty or null url throws; the method is stored as given.
         */
        public RequestBuilder(String url, String method) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be empty !");
            }
            this.request = new HttpRequest();
            this.request.url = url;
            this.request.method = method;
        }

        public RequestBuilder addParam(String key, String value) {
            this.request.params.put(key, value);
            return this;
        }
        /**
         * Returns the builder's own instance, so params added after build still change that
         * request.
         */
        public HttpRequest build() {
            return request;
        }
    }
}
