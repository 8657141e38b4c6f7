/*
 * Sends an HttpRequest over HttpsURLConnection and returns the response body as a single string.
 * execute opens and configures the connection (URL with GET params, proxy, timeouts, hostname
 * check), adds headers, writes a POST body, connects and reads the reply. readBody stores the
 * status code in the instance field that getStatusCode returns, so that value belongs to the
 * latest request on this instance. Any failure is logged and rethrown unchecked, and the
 * connection is disconnected in all cases.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpsClient extends BaseHttpClient {
    /**
     * Holds 404 until a response has been read; it is updated as soon as the response code is read,
     * so a request that gets no response leaves the previous value in place.
     */
    private int statusCode = 404;

    @Override
    public String execute(HttpRequest request) {
        HttpsURLConnection conn = null;
        Exception e = null;
        try {
            conn = openConnection2(request);
            addHeaders(conn, request.headers);
            // The body is written before connect(). POST requests send their params here, while GET
            // params already sit in the URL.
            writeBody(conn, request);
            conn.connect();
            return readBody(conn);
        } catch (Exception ex) {
            // Keeping the exception lets finally rethrow it after disconnect, so the "" below
            // never reaches the caller; the caller gets the original exception.
            e = ex;
            Log.e("HttpsClient", "execute fail! " + e.getMessage());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (e != null) {
                throw sneakyThrow(e);
            }
        }
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    private HttpsURLConnection openConnection2(HttpRequest request) throws IOException {
        URL url = new URL(buildUrl(request));
        Proxy proxy = resolveProxy(request);
        // The cast needs an https URL; another scheme fails here with ClassCastException, which
        // execute rethrows.
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection(proxy);
        conn.setUseCaches(false);
        conn.setReadTimeout(request.readTimeout);
        conn.setConnectTimeout(request.connectTimeout);
        conn.setRequestMethod(request.method);
        conn.setInstanceFollowRedirects(true);
        // The verifier only delegates to the platform default, so host checking behaves as if none
        // were set.
        conn.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });

        return conn;
    }

    private Proxy resolveProxy(HttpRequest request) {
        Proxy proxy = request.proxy;
        // A proxy set on the request wins over the system properties.
        if (proxy == null) {
            proxy = getSystemProxy();
        }
        return proxy;
    }

    private Proxy getSystemProxy() {
        Proxy proxy = null;
        String proxyHost = System.getProperty("https.proxyHost", "");
        String proxyPort = System.getProperty("https.proxyPort", "");
        // Both properties must be non-empty; a non-numeric port makes Integer.valueOf throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
            SocketAddress sa = new InetSocketAddress(proxyHost, Integer.valueOf(proxyPort));
            proxy = new Proxy(java.net.Proxy.Type.HTTP, sa);
        }
        // Falling back to NO_PROXY keeps null away from openConnection(proxy), which rejects null
        // with IllegalArgumentException.
        if (proxy == null) {
            proxy = Proxy.NO_PROXY;
        }
        return proxy;
    }

    private void addHeaders(URLConnection conn, Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            conn.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    private void writeBody(URLConnection conn, HttpRequest request) throws IOException {
        // The method match is case-insensitive here, but buildUrl compares against "GET" exactly.
        // Keys and values are URL encoded as UTF-8.
        if (!request.method.equalsIgnoreCase("POST") || request.params == null) {
            return;
        }
        // setDoOutput must come before getOutputStream, or the connection refuses to hand out an
        // output stream.
        conn.setDoOutput(true);
        Exception exception = null;
        OutputStream output = null;
        try {
            output = conn.getOutputStream();
            String param = "";
            for (Map.Entry<String, String> entry : request.params.entrySet()) {
                param += URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
            }
            // With empty params the body stays empty and there is no "&" to strip. For example,
            // {a: "1", b: "x y"} is sent as "a=1&b=x+y", in the map's iteration order.
            if (!param.isEmpty()) {
                param = param.substring(0, param.length() - 1);
            }
            // getBytes uses the platform default charset; the encoded text is ASCII, so the bytes
            // match UTF-8.
            output.write(param.getBytes());
        } catch (Exception ea) {
            exception = ea;
        } finally {
            if (output != null) {
                output.close();
            }
            if (exception != null) {
                throw sneakyThrow(exception);
            }
        }
    }

    /**
     * Same URL building as HttpRequest.toUrl: for "GET" the params are appended as an encoded
     * query, and with none the trailing "?" is cut so the URL stays as it was.
     */
    private String buildUrl(HttpRequest request) throws IOException {
        String url = request.url;
        if (request.method.equals("GET") && request.params != null) {
            url += "?";
            for (Map.Entry<String, String> entry  : request.params.entrySet()) {
                url += URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
            }
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private String readBody(HttpURLConnection conn) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        Exception exception = null;
        try {
            // The status code is read first, so it is recorded even when getInputStream throws for
            // 4xx/5xx responses.
            statusCode = conn.getResponseCode();
            inputStream = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            // Lines are joined without separators, so a body "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            exception = e;
        } finally {
            if (reader != null) {
                // Closing the reader also closes the wrapped input stream.
                reader.close();
            }
            if (exception != null) {
                throw sneakyThrow(exception);
            }
        }

        return builder.toString();
    }

    // Rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to an erased T is unchecked and does nothing at run time, so checked exceptions
        // pass through undeclared. The method never returns, and its RuntimeException type lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
