/*
 * Describes one proxied playback request produced by a dispatch: target url, host, the index of
 * the chosen UrlBean, its quality and its timeouts. UrlDispatcher creates it and has
 * QualitySelector fill in the quality details. The index is then passed back to the selector when
 * speed samples or errors are recorded for this request.
 */
package unnamed;

/**
 * 每次dispatch生成一个client，记录本次dispatch的清晰度信息、url信息等。
 */
public class ProxyRequest {
    /**
     * 当前指向的urlBean的Index
     */
    private int index;
    /**
     * 本次请求的目标地址
     */
    private String url;
    /**
     *  本次请求的清晰度配置信息
     */
    private VideoQuality quality;
    /**
     * host
     */
    private String host;
    /**
     * 读取超时
     */
    private int readTimeout;
    /**
     * 连接超时
     */
    private int connectTimeout;

    public ProxyRequest(String url, String host) {
        this.url = url;
        this.host = host;
        // An index of -1 means no UrlBean has been selected yet. Zero timeouts mean none have been
        // set.
        this.index = -1;
        readTimeout = 0;
        connectTimeout = 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public VideoQuality getQuality() {
        return quality;
    }

    public void setQuality(VideoQuality quality) {
        this.quality = quality;
    }

    @Override
    public String toString() {
        return "index = " + index + " , url = " + url + ", host = " + host + " , readTimeOut = " + readTimeout + " , connectTimeOut = " + connectTimeout;
    }

}
