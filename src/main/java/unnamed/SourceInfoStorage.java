package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Length and MIME type of each source, keyed by SourceInfo.keyFromUrl, kept for the process.
 */
public class SourceInfoStorage {
    /**
     * A concurrent map, usable from several threads. A put with a null key or info throws.
     */
    private final Map<String, SourceInfo> infos = new ConcurrentHashMap<>();

    public SourceInfo get(String key) {
        return infos.get(key);
    }

    public void put(String key, SourceInfo info) {
        infos.put(key, info);
    }

    public void remove(String key) {
        infos.remove(key);
    }
}
