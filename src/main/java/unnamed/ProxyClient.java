package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * One source url with its slice cache; serves its bytes from any offset to a sink.
 */
public class ProxyClient {
    private final HttpUrlSource source;
    private final SliceFileCache cache;

    public ProxyClient(String url, File cacheFile, FileCacheManager files, SourceInfoStorage infos, ConnectionFactory factory) throws IOException {
        // A url that carries a "url" query parameter is treated as dispatched.
        boolean dispatched = android.net.Uri.parse(url).getQueryParameter("url") != null;
        source = new HttpUrlSource(url, infos, factory, new UrlDispatchConfig(dispatched));
        cache = new SliceFileCache(cacheFile, files, source);
    }

    public int getLength() throws IOException {
        return source.getLength();
    }

    public String getMime() throws IOException {
        return source.getMime();
    }

    public File getCacheFile() {
        return cache.cacheFile;
    }

    /**
     * Reads slice after slice from offset to the end, waiting while a slice's reader downloads.
     */
    public void serve(int offset, DataSink sink) throws IOException {
        int total = source.getLength();
        byte[] buffer = new byte[8192];
        try {
            while (offset < total) {
                // Each outer pass serves from one slice. When the slice returns a negative count,
                // the loop takes the slice at the new offset.
                DownloadSlice slice = cache.getSlice(offset);
                slice.addReader(sink.isPreLoad());
                int n;
                try {
                    while (offset < total && (n = slice.readOrWait(offset, Math.min(buffer.length, total - offset))) >= 0) {
                        // 0 means those bytes are not downloaded yet, so it checks again every 20
                        // ms.
                        if (n == 0) {
                            Thread.sleep(20);
                            continue;
                        }
                        // Only the count that cache.read returns is written and added to the
                        // offset.
                        int read = cache.read(buffer, offset, n);
                        sink.write(buffer, 0, read);
                        offset += read;
                    }
                } catch (InterruptedException e) {
                    // Interruption is turned into an IOException, so callers handle a single
                    // failure type.
                    throw new IOException(e);
                } finally {
                    // Released even on failure, so the slice's reader counts stay balanced.
                    slice.releaseReader(false, sink.isPreLoad());
                }
            }
            sink.flush();
        } finally {
            // saves the slice list, or completes the file once its slices reach from 0 to the end
            cache.flush();
        }
    }
}
