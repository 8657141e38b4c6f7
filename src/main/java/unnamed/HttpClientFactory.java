package unnamed;

/**
 * Gives the client for an analytics server URL.
 */
final class HttpClientFactory {
    static HttpClient create(String url) {
        // Each call builds a separate client.
        return new HttpClient();
    }
}
