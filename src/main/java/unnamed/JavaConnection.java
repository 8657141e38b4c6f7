/*
 * Wraps HttpURLConnection. open creates the connection, and every other method only acts once one
 * exists; otherwise they return 0 or null or do nothing. If open fails, the IOException is only
 * printed, so a first-time failure leaves all later calls inert. No resolved addresses are
 * tracked, so getAddresses returns null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;

public class JavaConnection extends Connection {
    private HttpURLConnection connection;

    @Override
    public void open(String url) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setConnectTimeout(int timeout) {
        if (connection != null) {
            connection.setConnectTimeout(timeout);
        }
    }

    @Override
    public void setReadTimeout(int timeout) {
        if (connection != null) {
            connection.setReadTimeout(timeout);
        }
    }

    /**
     * Returns 0 when no connection was opened. On HttpURLConnection this call sends the request if
     * it has not been sent yet.
     */
    @Override
    public int getResponseCode() throws IOException {
        int responseCode = 0;
        if (connection != null) {
            responseCode = connection.getResponseCode();
        }
        return responseCode;
    }

    @Override
    public String getContentType() {
        String contentType = null;
        if (connection != null) {
            contentType = connection.getContentType();
        }
        return contentType;
    }

    @Override
    public void setHeader(String name, String value) {
        if (connection != null) {
            connection.setRequestProperty(name, value);
        }
    }

    @Override
    public String getHeader(String name) {
        String headerField = null;
        if (connection != null) {
            headerField = connection.getHeaderField(name);
        }
        return headerField;
    }

    /**
     * Returns null when not opened. An error status makes HttpURLConnection throw IOException
     * here.
     */
    @Override
    public InputStream openStream() throws IOException {
        InputStream inputStream = null;
        if (connection != null) {
            inputStream = connection.getInputStream();
        }
        return inputStream;
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public List<InetAddress> getAddresses() {
        return null;
    }
}
