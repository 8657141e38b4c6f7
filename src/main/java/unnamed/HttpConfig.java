package unnamed;



/**
 * Timeouts, in milliseconds: the one HttpClient.setConfig applies to its later requests, and the
 * connect, read and write ones for one request sent through HttpClient.enqueue(request, callback,
 * config).
 */
public class HttpConfig {
    /**
     * At its default of 0, setConfig gives no connect or read timeout, since OkHttp reads 0 as
     * none.
     */
    private int timeout;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * When null, the client's own Dns is kept.
     */
    private okhttp3.Dns dns;

    public okhttp3.Dns getDns() {
        return dns;
    }

    public void setDns(okhttp3.Dns dns) {
        this.dns = dns;
    }

    /**
     * The default is 10 s for each phase, the same as the analytics POST.
     */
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
