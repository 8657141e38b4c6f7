package unnamed;

/**
 * Timeout, in milliseconds, that HttpClient.setConfig applies to its later requests.
 */
public class HttpConfig {
    private int timeout;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
