/*
 * Lazily starts one loopback proxy server, turns source urls into proxy urls, and keeps one
 * ProxyClient per url key for both proxied playback and whole-video caching. cacheVideo runs a
 * client from byte 0 on a pool thread and posts progress, completion or failure to every
 * registered listener on the main thread. getClient relies on the files and factory that init
 * sets.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start-up and URL mapping of the video cache proxy: players open getProxyUrl(url), and
 * cacheVideo downloads a whole video into the cache.
 */
public class ProxyCacheManager {
    private static ProxyCacheServer server;
    private static FileCacheManager files;
    private static ConnectionFactory factory;
    private static final SourceInfoStorage infos = new SourceInfoStorage();
    private static final Map<String, ProxyClient> clients = new HashMap<>();
    private static final List<CacheListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Once a server exists, later calls return at once. If starting fails, server stays null and
     * the next call tries again.
     */
    public static synchronized void init(Context context) {
        if (server != null) {
            return;
        }
        try {
            factory = new DefaultConnectionFactory(context.getApplicationContext());
            files = new FileCacheManager(PathUtil.Companion.getVideoCacheDir());
            RedirectorRegistry.init(context, factory);
            server = new ProxyCacheServer();
        } catch (IOException e) {
            Logger7.verboseThrowable("video cache proxy not started", e);
        }
    }

    /**
     * The url the player opens; the original url when the proxy is not running.
     */
    public static String getProxyUrl(String url) {
        // When the server is down, the url comes back unchanged. Uri.encode also escapes ':' and
        // '/', so the whole source url becomes one path segment, which ProxyCacheServer strips of
        // its leading slash and decodes.
        init(AppContext.getApplication());
        return server == null ? url : "http://127.0.0.1:" + server.getPort() + "/" + Uri.encode(url);
    }

    static synchronized ProxyClient getClient(String url) throws IOException {
        // Clients are shared by key, so a proxied request and cacheVideo for the same source use
        // one client and its cache.
        String key = SourceInfo.keyFromUrl(url);
        ProxyClient client = clients.get(key);
        if (client == null || !client.getCacheFile().exists()) { // its file may have been cleared
            client = new ProxyClient(url, files.getCacheFile(url), files, infos, factory);
            clients.put(key, client);
        }
        return client;
    }

    public static void cacheVideo(final String url, CacheListener listener) {
        init(AppContext.getApplication());
        // Every registered listener hears every download's events, whatever url it asked for,
        // until removeListener drops it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        ThreadPoolHelper.execute(() -> {
            try {
                ProxyClient client = getClient(url);
                // The sink discards the bytes, so this streams the whole video only to fill the
                // cache file.
                client.serve(0, new ProgressSink(client.getLength()));
                String path = client.getCacheFile().getAbsolutePath();
                post(l -> l.downloadFinish(path, url));
            } catch (IOException e) {
                Logger7.verboseThrowable("cache video failed " + url, e);
                post(CacheListener::downloadError);
            }
        });
    }

    public static void removeListener(CacheListener listener) {
        listeners.remove(listener);
    }

    /**
     * Callbacks run on the main thread; the copy-on-write list lets listeners be added or removed
     * while a post is iterating.
     */
    private static void post(final Callback callback) {
        mainHandler.post(() -> {
            for (CacheListener listener : listeners) {
                callback.call(listener);
            }
        });
    }

    private interface Callback {
        void call(CacheListener listener);
    }

    /**
     * Drops the bytes and reports the percent read.
     */
    private static class ProgressSink implements DataSink {
        private final int length;
        private int written;
        private int percent = -1;

        ProgressSink(int length) {
            this.length = length;
        }

        @Override
        public void write(byte[] b, int off, int len) {
            written += len;
            // This is the percent of length read so far: 250 of 1000 bytes gives 25. The long
            // multiply keeps written * 100 from overflowing int, and a call is posted only when
            // the whole percent changes.
            final int now = (int) (written * 100L / length);
            if (now != percent) {
                percent = now;
                post(l -> l.cacheProgress(now));
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public boolean isPreLoad() {
            return false;
        }

        @Override
        public int getMaxLength() {
            return -1;
        }

        @Override
        public int getPreferredLength() {
            return -1;
        }
    }
}
