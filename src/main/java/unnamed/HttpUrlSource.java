/*
 * Reads a remote resource over HTTP for the proxy cache and can route each connection through a
 * UrlDispatcher, which supplies the real URL, the Host header and the timeouts. openConnection is
 * the shared path: it sets the Range header, follows up to five redirects and rejects any status
 * other than 200 or 206. open prepares the stream that read consumes. fetchContentInfo probes the
 * total length and MIME type and stores them in SourceInfoStorage under the cache key. Errors go
 * through handleError, which reports them and either asks for a retry or fails for good.
 */
package unnamed;

import android.text.TextUtils;

import com.danikula.videocache.DispatchFailedException;
import com.danikula.videocache.DispatchRetryException;
import com.danikula.videocache.HttpForbiddenException;
import com.danikula.videocache.ProxyCacheException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;

/**
 * {@link ProxySource} that uses http connection as source for proxy cache.
 *
 * @see SourceInfoStorage
 */
public class HttpUrlSource implements ProxySource {

    /**
     * The connection that open sets and close disconnects. fetchContentInfo uses a separate local
     * connection instead.
     */
    private Connection connection;
    /**
     * Buffered stream over the current connection, read by read. It stays null until open
     * succeeds.
     */
    private InputStream inputStream;
    private SourceInfo sourceInfo;

    private final SourceInfoStorage cache;
    private ConnectionFactory connectionFactory;
    private VideoQuality bitrate;
    /**
     * The dispatcher's result for the latest connection, set in openConnection and cleared by
     * close and at the end of fetchContentInfo. read uses it for the speed check, and handleError
     * uses it to report status.
     */
    private ProxyRequest dispatch;
    /**
     * Holds a connection that fetchContentInfo kept open, so that open can reuse it instead of
     * connecting again.
     */
    private ConnectionCache connectionCache;
    private UrlDispatchConfig config;
    private StatsReporter statsListener;

    /**
     * Reuses the stored SourceInfo for the URL's cache key when one exists. Otherwise the length
     * starts at Integer.MIN_VALUE, the marker for an unknown length. The URL is always replaced
     * with the given one. A dispatcher is created only when the config is renewable.
     */
    public HttpUrlSource(String url, SourceInfoStorage sourceInfoStorage, ConnectionFactory connectionFactory, UrlDispatchConfig config) {
        this.cache = Preconditions.requireNonNull(sourceInfoStorage);
        this.connectionFactory = Preconditions.requireNonNull(connectionFactory);
        String key = SourceInfo.keyFromUrl(url);
        SourceInfo info = sourceInfoStorage.get(key);
        this.sourceInfo = info == null ? new SourceInfo(key, url, Integer.MIN_VALUE, SourceUtils.guessMime(url)) : info;
        this.sourceInfo.url = url;
        this.config = config;
        boolean needUrlDispatcher = config.isRenewable();
        if (needUrlDispatcher) {
            this.config.createDispatcher(url);
        }
        this.connectionCache = new ConnectionCache();
        Logger7.verbose("new urlSource " + needUrlDispatcher + " " + url + " " + sourceInfo.url);
    }

    public void setBitrate(VideoQuality bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Shares the source info, storage, factory, quality, config and connection cache with the
     * original, so a connection cached through either source is visible to both. The connection,
     * stream, dispatch result and stats listener start empty here.
     */
    public HttpUrlSource(HttpUrlSource source) {
        this.sourceInfo = source.sourceInfo;
        this.cache = source.cache;
        this.connectionFactory = source.connectionFactory;
        this.bitrate = source.bitrate;
        this.config = source.getConfig();
        this.connectionCache = source.getConnectionCache();

        if (this.sourceInfo != null) {
            Logger7.verbose("new urlSource " + (this.config.getDispatcher() != null) + " " + sourceInfo.url);
        }

    }

    /**
     * Probes at most 10 times while the length is still unknown. Because getMime is also
     * synchronized, probes on one instance never run in parallel. After 10 failed probes it throws
     * instead of returning the marker value.
     */
    @Override
    public synchronized int getLength() throws ProxyCacheException {
        int i = 0;
        while (this.sourceInfo.length == Integer.MIN_VALUE && i < 10) {
            // Passes 1 as the range span, so the request is Range: bytes=0-1. A reply header such
            // as Content-Range: bytes 0-1/123456 then gives a length of 123456.
            this.fetchContentInfo(1, false);
            i++;
        }
        if (sourceInfo.length == Integer.MIN_VALUE) {
            Logger7.error("fetchContentInfo failed");
            throw new ProxyCacheException("error fetchContentInfo");
        }
        return sourceInfo.length;
    }

    /**
     * open HttpConnection
     */
    public void open(int offset, int timeout) throws DispatchFailedException, DispatchRetryException {

        // Takes a connection kept for this offset only when the connection cache is enabled and
        // holds one. Otherwise it opens a new connection through openConnection.
        boolean newConnection = true;
        try {
            Connection cacheConnection = null;
            if (this.connectionCache.isEnabled()) {
                cacheConnection = this.connectionCache.get(offset);
            }
            if (cacheConnection != null) {
                connection = cacheConnection;
                newConnection = false;
            }
            if (newConnection) {
                connection = openConnection(offset, timeout, getConnectTimeout());
            }

            String mime = connection.getContentType();
            inputStream = new BufferedInputStream(connection.openStream(), 8192);
            // Keeps the known length, takes the MIME type from this response, and stores the new
            // info under the same cache key.
            sourceInfo = new SourceInfo(sourceInfo.cacheKey, sourceInfo.url, sourceInfo.length, mime);
            cache.put(sourceInfo.cacheKey, sourceInfo);
        } catch (IOException e) {
            // handleError may throw a retry or a failure first. If it returns normally, the I/O
            // error still becomes a retry here.
            handleError(e, offset, 0);
            throw new DispatchRetryException("Error opening connection for " + sourceInfo.url + " with offset " + offset, e);
        }
    }

    /**
     * Takes the text after the '/', so "bytes 0-1/123456" gives 123456. Returns -1 when the header
     * is empty, when '/' is missing or is the first character, or when the tail is not an integer,
     * as with "*". fetchContentInfo stores only positive lengths, so -1 changes nothing.
     */
    private int parseTotalLength(String contentRange) {
        int len = -1;
        try {
            if (!TextUtils.isEmpty(contentRange)) {
                int splitCharIndex = contentRange.indexOf('/');
                if (splitCharIndex > 0) {
                    String lenStr = contentRange.substring(splitCharIndex + 1);
                    len = Integer.valueOf(lenStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * Only disconnects the connection. Clearing the dispatch result stops read and handleError
     * from acting on the closed connection.
     */
    @Override
    public void close() throws ProxyCacheException {
        if (connection != null) {
            // 清空请求记录
            dispatch = null;
            try {
                connection.disconnect();
            } catch (NullPointerException | IllegalArgumentException e) {
                Logger7.error("Wait... but why? WTF!? " + e);
            }
        }
    }

    /**
     * Reads at most length bytes into buffer starting at index 0; offset is used only when
     * reporting errors. When a dispatcher chose this connection, each successful read is timed and
     * passed to allowRequest, which can end the read as too slow. The byte count and time are also
     * passed to the stats listener if one exists.
     */
    public int read(int offset, byte[] buffer, int length) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ": connection is absent!");
        }
        try {
            UrlDispatcher dispatcher = config.getDispatcher();
            long startTime = System.currentTimeMillis();
            int read = inputStream.read(buffer, 0, length);
            long costTimeMillis = System.currentTimeMillis() - startTime;
            if (read > 0 && dispatcher != null && dispatch != null) {
                // 读成功，请求存在，并且使用了api分发，检查速度，保证稳定性
                if (dispatch.getIndex() >= 0 && !dispatcher.allowRequest(dispatch, read, costTimeMillis)) {
                    throw new ProxyCacheException("Error reading data from " + sourceInfo.url + ", low network speed!");
                }
            }
            // 计数
            if (getStatsListener() != null && read > 0) {
                getStatsListener().onSize(read, costTimeMillis);
            }
            return read;
        } catch (InterruptedIOException e) {
            handleError(e, offset, 1);
            throw new DispatchRetryException("Reading source " + sourceInfo.url + " is interrupted", e);
        } catch (IOException e) {
            handleError(e, offset, 1);
            throw new DispatchRetryException("Error reading data from " + sourceInfo.url, e);
        }
    }

    /**
     * Opens a short range request, takes the total length from Content-Range and the MIME type
     * from Content-Type, and stores the info only when the length is positive and the MIME type is
     * not empty. With keepConnection, the connection goes to the connection cache for open to
     * reuse and no body is read. Errors other than 403 are logged and swallowed after handleError,
     * so the caller sees the length unchanged.
     */
    public void fetchContentInfo(int offset, boolean keepConnection) throws DispatchFailedException, DispatchRetryException {
        Logger7.verbose("Read content info from " + sourceInfo.url);
        int contentLength = 0;
        String mime = "";
        Connection urlConnection = null;
        InputStream inputStream = null;
        try {
            // The offset argument becomes the range span, not the start. The start is always 0, so
            // offset 1 requests bytes=0-1 while the length is unknown.
            urlConnection = openConnection(0, offset, getConnectTimeout());
            contentLength = parseTotalLength(urlConnection.getHeader("Content-Range"));
            mime = urlConnection.getContentType();
            if (keepConnection) {
                this.connectionCache.put(urlConnection);
            } else {
                inputStream = urlConnection.openStream();
                try {
                    // Reads up to offset + 1 bytes, the size of the requested range, before the
                    // connection is closed in the finally block.
                    inputStream.read(new byte[offset + 1]);
                } catch (IOException ignored) {
                    // content info comes from the headers
                }
            }
            Logger7.verbose("fetchContentInfo " + contentLength + " " + mime);
            if (contentLength > 0 && !TextUtils.isEmpty(mime)) {
                sourceInfo = new SourceInfo(sourceInfo.cacheKey, sourceInfo.url, contentLength, mime);
                cache.put(sourceInfo.cacheKey, sourceInfo);
            }
            Logger7.verbose("Source info fetched: " + sourceInfo);
        } catch (IOException e) {
            handleError(e, 0, 0);
            // A 403 that handleError did not already turn into an exception becomes a retry. Every
            // other error is only logged.
            if (e instanceof HttpForbiddenException) {
                throw new DispatchRetryException("dispatch retry");
            } else {
                Logger7.verboseThrowable("Error fetching info from " + sourceInfo.url, e);
            }
        } finally {
            // Clears the dispatch result even on success, so a later read does not apply the speed
            // check to this probe. The connection stays open only when keepConnection is set and
            // the cache is enabled.
            dispatch = null;
            if (keepConnection && connectionCache.isEnabled()) {
                // keep the cached connection open
            } else {
                SourceUtils.close(inputStream);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

    }

    /**
     * offset is the start of the range, offset2 its span and timeout the connect timeout. With a
     * dispatcher, the real URL, the Host header and any positive timeouts come from its result.
     * Without one, the source URL and the configured timeouts are used.
     */
    private Connection openConnection(int offset, int offset2, int timeout) throws IOException, DispatchFailedException, DispatchRetryException {
        Connection connection = connectionFactory.openConnection();
        int readTimeout = getReadTimeout();
        String realUrl = sourceInfo.url;
        UrlDispatcher dispatcher = config.getDispatcher();
        String host = null;
        if (dispatcher != null) {
            dispatch = dispatcher.dispatch(connectionFactory, getStatsListener(), bitrate);
            realUrl = dispatch.getUrl();
            if (realUrl == null) {
                throw new DispatchFailedException("url is null , dispatch failed");
            }
            host = dispatch.getHost();
            if (dispatch.getReadTimeout() > 0) {
                readTimeout = dispatch.getReadTimeout();
            }
            if (dispatch.getConnectTimeout() > 0) {
                timeout = dispatch.getConnectTimeout();
            }
        }
        int redirectCount = 0;
        boolean redirected;
        do {
            Logger7.verbose("Open connection " + (offset > 0 ? " with offset " + offset : "") + " to " + realUrl);
            long startTime = System.currentTimeMillis();
            connection.open(realUrl);

            // 添加range
            if (offset >= 0) {
                // The range stays open-ended unless the span is positive and the end falls below
                // the known length. Offset 1000 with span 500 and length 10000 gives
                // bytes=1000-1500. With length 1200 it stays bytes=1000-. An unknown length always
                // takes the end.
                String range = "bytes=" + offset + "-";
                if (offset2 > 0 && (sourceInfo.length == Integer.MIN_VALUE || offset + offset2 < sourceInfo.length)) {
                    range += offset + offset2;
                }
                connection.setHeader("Range", range);
                Logger7.verbose("Open connection range " + range);
            }
            // 添加header
            if (config.getHeaders() != null) {
                connection.setHeaders(config.getHeaders());
            }
            // 添加host
            if (!TextUtils.isEmpty(host)) {
                connection.setHeader("Host", host);
            }
            // 设置超时时间
            if (readTimeout > 0) {
                connection.setReadTimeout(readTimeout);
            }
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
            }

            // getResponseCode() connect
            int statusCode = 0;
            // The stats listener gets the connect result even when getResponseCode throws. In that
            // case statusCode is still 0.
            try {
                statusCode = connection.getResponseCode();
            } finally {
                if (getStatsListener() != null) {
                    getStatsListener().onConnect(realUrl, connection.getAddresses(), offset, connection.getHeader("CDN"), statusCode, System.currentTimeMillis() - startTime);
                }
            }
            // Follows 301, 302 and 303 by hand, using the Location header. The same Connection
            // object is opened again with the new URL at the top of the loop.
            redirected = statusCode == HttpURLConnection.HTTP_MOVED_PERM
                    || statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || statusCode == HttpURLConnection.HTTP_SEE_OTHER;

            Logger7.verbose("onResponse " + realUrl + " " + statusCode + " " + (dispatcher != null));
            if (redirected) {
                realUrl = connection.getHeader("Location");
                redirectCount++;
                connection.disconnect();
            }
            // The count is checked after it is raised, so five redirects are followed and the
            // sixth throws. handleError may throw its own exception before that.
            if (redirectCount > 5) {
                // dispatch retry
                IOException e = new DispatchRetryException("Too many redirects: " + redirectCount);
                handleError(e, offset, 0);
                throw e;
            }
            // 失败
            if (!redirected && statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_PARTIAL) {
                // Only 200 and 206 pass. A 403 raises HttpForbiddenException, which handleError
                // and fetchContentInfo treat apart from other failures.
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new HttpForbiddenException();
                } else {
                    throw new IOException("open failed");
                }
            }
        } while (redirected);

        // When the quality is still unknown (bitrate -1), it is filled from the dispatch result,
        // including the path of the dispatched URL. setBitrate must be called before any
        // connection is opened.
        if (bitrate.bitrate == -1 && dispatch != null && dispatch.getQuality() != null) {
            bitrate.bitrate = dispatch.getQuality().bitrate;
            bitrate.codec = dispatch.getQuality().codec;
            bitrate.url = JsonUtils.extractPath(dispatch.getUrl());
            Logger7.verbose("Connection opened " + bitrate.codec + " " + bitrate.bitrate + " " + bitrate.url);
        }
        return connection;
    }

    /**
     * Probes once when the MIME type is empty. The result can still be empty if that probe fails.
     */
    public synchronized String getMime() throws DispatchFailedException, DispatchRetryException {
        if (TextUtils.isEmpty(sourceInfo.mime)) {
            fetchContentInfo(1, false);
        }
        return sourceInfo.mime;
    }

    public String getUrl() {
        return sourceInfo.url;
    }

    @Override
    public String toString() {
        return "HttpUrlSource{" +
                "sourceInfo='" + sourceInfo + '}';
    }

    /**
     * type: 0 on open or fetch, 1 on read; reported as 3 when forbidden
     */
    public void handleError(Exception e, int offset, int type) throws DispatchFailedException, DispatchRetryException {
        // Reports every error to the stats listener by its exception class name before deciding
        // what to do.
        if (e != null && getStatsListener() != null) {
            getStatsListener().onMessage(offset, e.getClass().getName());
        }
        UrlDispatcher dispatcher = config.getDispatcher();
        // Without a dispatcher, a 403 tries a renewal through the config. A renewal succeeds at
        // most once per config and leads to a retry.
        if (dispatcher == null && (e instanceof HttpForbiddenException)) {
            if (config.renewDispatcher(sourceInfo.url) != null) {
                throw new DispatchRetryException("renew success, retry");
            }
        }
        // Without a dispatcher or a current dispatch result, and also when the dispatch index is
        // negative, the error is final.
        if (dispatcher == null || dispatch == null) {
            throw new DispatchFailedException("Source Read failed");
        }
        if (dispatch.getIndex() < 0) {
            throw new DispatchFailedException("Dispatch failed");
        }
        // Otherwise the method returns normally, first reporting the request status to the
        // dispatcher (type 3 for a 403) when the network is usable. Callers then throw their own
        // retry.
        if (connectionFactory.isNetworkUsable()) {
            if (e instanceof HttpForbiddenException) {
                type = 3;
            }
            // get request status
            dispatcher.getRequestStatus(dispatch, type);
        }
    }

    public boolean isCacheable() {
        return connectionFactory.isNetworkUsable();
    }

    /**
     * Looks up the reporter by source URL and keeps it. A null result is looked up again on the
     * next call, and every caller skips the stats calls when it is null.
     */
    public StatsReporter getStatsListener() {
        if (statsListener == null) {
            statsListener = RedirectorRegistry.getInstance().getStatsReporter(sourceInfo.url);
        }
        return statsListener;
    }

    /**
     * Marks the length unknown and removes the stored info, so the next getLength probes the
     * server again. Does nothing when the length is already unknown.
     */
    public void resetLength() {
        Logger7.verbose("Reset source info Length " + sourceInfo.length);
        if (sourceInfo.length != Integer.MIN_VALUE) {
            sourceInfo.length = Integer.MIN_VALUE;
            cache.remove(sourceInfo.cacheKey);
        }
    }

    public UrlDispatchConfig getConfig() {
        return config;
    }

    public ConnectionCache getConnectionCache() {
        return connectionCache;
    }

    /**
     * Falls back to 3000 when the configured connect timeout is zero or negative.
     */
    private int getConnectTimeout() {
        int connectTime = (int) ConfigProvider.getConfig().getConnectTimeout(false, 0);
        if (connectTime <= 0) {
            connectTime = 3000;
        }
        return connectTime;
    }

    /**
     * Falls back to 5000 when the configured read timeout is zero or negative.
     */
    private int getReadTimeout() {
        int readTimeout = (int) ConfigProvider.getConfig().getReadTimeout(false, 0);
        if (readTimeout <= 0) {
            readTimeout = 5000;
        }
        return readTimeout;
    }

}
