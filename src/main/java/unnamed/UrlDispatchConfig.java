/*
 * Holds the dispatch settings that an HttpUrlSource shares with its copies: the current
 * UrlDispatcher, extra request headers, and a chunk size and threshold that fall back to
 * configured defaults. renewDispatcher can replace the dispatcher with one built for a redirected
 * URL, but succeeds at most once per config.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;

/**
 * 分发配置
 */
public class UrlDispatchConfig {

    /**
     * Set as soon as a resolver is found, even if the redirected URL turns out empty, so every
     * later call returns null.
     */
    private boolean renewed = false;

    /**
     * Both values are volatile because setters and getters may run on different threads. A value
     * of -1 locks the setting.
     */
    private volatile int chunkSize = 0;
    private volatile int threshold = 0;

    private UrlDispatcher dispatcher;

    private int defaultSize = 0;
    private Map<String, String> headers = null;
    private boolean renewable;

    public UrlDispatchConfig(boolean needUrlDispatcher) {
        this.renewable = needUrlDispatcher;
    }

    public boolean isRenewable() {
        return renewable;
    }

    public UrlDispatcher getDispatcher() {
        return dispatcher;
    }

    public void createDispatcher(String url) {
        this.dispatcher = new UrlDispatcher(RedirectorRegistry.getInstance().getContext(), url);
    }

    /**
     * Synchronized, so concurrent 403 errors lead to only one renewal attempt.
     */
    public synchronized UrlDispatcher renewDispatcher(String url) {
        if (!renewed) {
            RedirectResolver resolver = UrlDispatcher.findRedirector(url);
            if (resolver == null) {
                return null;
            }
            renewed = true;
            String realUrl = UrlDispatcher.redirectUrl(url, resolver);
            Logger7.verbose("renewDispather " + url + " " + realUrl);
            if (!TextUtils.isEmpty(realUrl)) {
                createDispatcher(realUrl);
                return dispatcher;
            }
        }
        return null;
    }

    /**
     * A value that is not positive or is larger than the default gives the default. With a default
     * of 2097152, a chunk size of 3000000 returns 2097152, while 1000000 returns 1000000.
     */
    public int getChunkSize() {
        if (chunkSize == 0 || chunkSize == -1 || chunkSize <= 0 || chunkSize > getDefaultSize()) {
            return getDefaultSize();
        }
        return chunkSize;
    }

    /**
     * After -1 has been stored, later calls are ignored and getChunkSize keeps returning the
     * default.
     */
    public void setChunkSize(int size) {
        //=-1表示只有一次有效
        if (this.chunkSize == -1) {
            return;
        }
        this.chunkSize = size;
    }

    /**
     * Returns false when the threshold is not positive. Otherwise the comparison includes the
     * threshold itself, so a size of 500 against a threshold of 500 counts as exceeding it.
     */
    public boolean exceedsThreshold(int size) {
        if (threshold == 0 || threshold == -1 || threshold <= 0) {
            return false;
        }
        return size >= threshold;
    }

    /**
     * Once -1 is stored, later calls are ignored and exceedsThreshold always returns false.
     */
    public void setThreshold(int size) {
        //=-1表示只有一次有效
        if (this.threshold == -1) {
            return;
        }
        this.threshold = size;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Reads the configured chunk size once and keeps it. A configured 0 is read again on the next
     * call, and any value that is not positive returns 2097152 instead.
     */
    private int getDefaultSize() {
        if (defaultSize == 0) {
            defaultSize = (int)ConfigProvider.getConfig().getChunkSize();
        }
        if (defaultSize <= 0) {
            return 2097152;
        }
        return defaultSize;
    }

}
