/*
 * Holds the settings of one cache request: the URL, byte and time limits, a priority read by
 * PreLoadQueue, and a cancellation flag that PreLoadSink checks on every write.
 */
package unnamed;

import java.util.HashMap;

/**
 * 缓存任务
 */
public class CacheTask {

    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_MEDIUM = 1;

    /**
     * 缓存url
     */
    private String url;

    /**
     * headers
     */
    private HashMap<String, String> headers;

    /**
     * 缓存大小
     */
    private int maxBytes = 0;
    /**
     * Defaults to -1. PreLoadQueue only replaces a value of 0, and PreLoadSink only enforces a
     * positive value, so a task whose timeout is never set runs with no time limit.
     */
    private int timeoutMillis = -1;
    private int priority = PRIORITY_DEFAULT;
    /**
     * When true, PreLoadSink ends the preload on its next write.
     */
    private boolean cancelled;

    public CacheTask(String url) {
        this.setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public int getMaxBytes() {
        return maxBytes;
    }

    public void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
