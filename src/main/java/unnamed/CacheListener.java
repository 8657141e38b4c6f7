package unnamed;

/**
 * Hears about a video that ProxyCacheManager.cacheVideo downloads into the cache.
 */
public interface CacheListener {
    void cacheProgress(int progress);

    /**
     * Reports where the downloaded video of url was stored.
     */
    void downloadFinish(String filePath, String url);

    void downloadError();
}
