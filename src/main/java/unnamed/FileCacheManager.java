package unnamed;

import java.io.File;
import java.security.MessageDigest;

/**
 * The video cache folder: one file per source, named by the MD5 of its cache key.
 */
public class FileCacheManager {
    private final File directory;

    public FileCacheManager(File directory) {
        this.directory = directory;
    }

    public File getCacheFile(String url) {
        try {
            // MD5 gives 16 bytes, so names are 32 hex characters. URLs that share a cache key
            // share one file.
            byte[] digest = MessageDigest.getInstance("MD5").digest(SourceInfo.keyFromUrl(url).getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // Formatter widens a negative byte as unsigned, so every byte gives two digits.
                name.append(String.format("%02x", b));
            }
            return new File(directory, name.toString());
        } catch (Exception e) {
            // MD5 and UTF-8 are always available, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Marks the file as just used, so the least recently used files are the first to go.
     */
    public void release(File file) {
        file.setLastModified(System.currentTimeMillis());
    }
}
