package unnamed;

/**
 * Timeouts, in milliseconds, for one request sent through HttpClient.enqueue(request, callback,
 * config).
 */
public class HttpConfig {
    private long connectTimeout = 10000;
    private long readTimeout = 10000;
    private long writeTimeout = 10000;

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }
}
