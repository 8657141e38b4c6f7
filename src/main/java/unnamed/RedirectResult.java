/*
 * Holds the url a RedirectResolver returns; UrlDispatcher treats an empty one as no redirect.
 */
package unnamed;

public class RedirectResult {
    private String url;
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
