/*
 * Wraps the URL handed to a RedirectResolver; UrlDispatcher strips its query string first.
 */
package unnamed;

public class RedirectRequest {
    public RedirectRequest(String url) {
        setUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
