package unnamed;

/**
 * Progress of one source's disk cache, reported by SliceFileCache.
 */
public interface CacheCallback {
    /**
     * Receives the source's status each time SliceFileCache reports progress.
     */
    void onCacheStatus(CacheStatus status);

    void onFinished();
}
