/*
 * Callback that receives the cache file once it is ready.
 */
package unnamed;

import java.io.File;

public interface FileListener {
    void onFileReady(File cacheFile);
}
