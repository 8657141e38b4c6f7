/*
 * Smallest source contract: a content length and a close, both of which can fail with
 * ProxyCacheException.
 */
package unnamed;

import com.danikula.videocache.ProxyCacheException;

public interface ProxySource {

    public int getLength() throws ProxyCacheException;

    public void close() throws ProxyCacheException;

}
