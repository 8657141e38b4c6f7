/*
 * Runs one request through HttpClient. open builds an ApiRequest, headers go onto it, and timeouts
 * go to a lazily created HttpConfig. The first call to getResponseCode or openStream executes the
 * request and caches the result, and header reads only see that cached response. The class also
 * serves as its own okhttp3.Dns, so lookups pass to the delegate and the addresses found are kept
 * for getAddresses. disconnect cancels the request, closes any response and clears both fields.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Response;

public class OkHttpConnection extends Connection implements Dns {
    private List<InetAddress> addresses;
    private Dns dnsDelegate;
    /**
     * Stays null until a timeout setter runs. execute passes this field as is, so without a
     * timeout call the DNS hook set up below is not installed.
     */
    private HttpConfig clientBuilder = null;
    private ApiRequest request;
    private HttpResult response;

    public OkHttpConnection(Dns dns) {
        dnsDelegate = dns;
    }

    @Override
    public void open(String url) {
        request = new ApiRequest();
        request.setUrl(url);
    }

    private HttpConfig getClientBuilder() {
        if (clientBuilder == null) {
            clientBuilder = new HttpConfig();
            if (dnsDelegate != null) {
                clientBuilder.setDns(this);
            }
        }
        return clientBuilder;
    }

    @Override
    public void setConnectTimeout(int timeout) {
        getClientBuilder().setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        getClientBuilder().setReadTimeout(timeout);
    }

    @Override
    public int getResponseCode() {
        int responseCode = 0;
        if (execute() != null) {
            responseCode = response.getCode();
        }
        return responseCode;
    }

    @Override
    public String getContentType() {
        return getHeader("Content-Type");
    }

    @Override
    public void setHeader(String name, String value) {
        if (request != null) {
            request.addHeader(name, value);
        }
    }

    /**
     * Returns null until a response exists, so getContentType also returns null before
     * getResponseCode or openStream.
     */
    @Override
    public String getHeader(String name) {
        String header = null;
        if (response != null) {
            header = response.getHeader(name);
        }
        return header;
    }

    @Override
    public InputStream openStream() {
        InputStream result = null;
        if (execute() != null) {
            result = response.getBodyStream();
        }
        return result;
    }

    @Override
    public List<InetAddress> getAddresses() {
        return addresses;
    }

    @Override
    public void disconnect() {
        if (request != null) {
            request.cancel();
        }

        if (response != null) {
            Response response = this.response.getResponse();
            if (response != null) {
                response.close();
            }
        }

        request = null;
        response = null;
    }

    /**
     * Executes at most once per open, while the response is null. An IOException is thrown on to
     * the caller unchecked, even though some callers declare none. Any other exception leaves
     * response null, so the next call tries again.
     */
    private HttpResult execute() {
        if (response == null) {
            try {
                response = HttpClient.getInstance().execute(request, clientBuilder);
            } catch (Exception e) {
                // I/O failures reach the caller unchecked; anything else is only logged
                if (e instanceof IOException) {
                    throw rethrow(e);
                }
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (dnsDelegate != null) {
            addresses = dnsDelegate.lookup(hostname);
        }
        return addresses;
    }

    /**
     * The cast to the type variable is erased, so the checked exception leaves without being
     * declared. The RuntimeException return type only lets callers write a throw statement.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
