/*
 * Abstracts one HTTP exchange behind open, header and timeout setters, response accessors and
 * disconnect, so callers can swap transports. Only setHeaders has a body here: it forwards each
 * entry whose key is non-null to setHeader, passing null values through.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

public abstract class Connection {
    public abstract List<InetAddress> getAddresses();

    public abstract int getResponseCode() throws IOException;

    public abstract String getContentType();

    public abstract void open(String url);

    public abstract void setHeader(String name, String value);

    public abstract String getHeader(String name);

    public abstract void setReadTimeout(int timeout);

    public abstract void setConnectTimeout(int timeout);

    public abstract InputStream openStream() throws IOException;

    public abstract void disconnect();

    public void setHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            setHeader(entry.getKey(), entry.getValue());
        }
    }
}
