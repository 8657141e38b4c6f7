/*
 * Carries a fetched response's status code, body text and content length. UrlDispatcher checks the
 * status and body and forwards the length to its stats reporter.
 */
package unnamed;

/**
 * httpRequest的返回结果
 */
public class HttpResponse {
    private String body;
    private int statusCode;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    private int contentLength;

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }
}
