package unnamed;

/**
 * A synchronous client: sends one request and returns its body; the status code is the last
 * response's.
 */
public abstract class BaseHttpClient {
    public abstract String execute(HttpRequest request);

    /**
     * Call after execute. Each execute replaces the previous status code.
     */
    public abstract int getStatusCode();
}
