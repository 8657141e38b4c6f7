/*
 * Callbacks reporting per-IP progress, errors, and connection results with cost time.
 */
package unnamed;

import java.net.InetAddress;

public interface NetworkListener {

    void onProgress(String ip, float progress);

    void onError(String ip, Exception e);

    void onConnect(String ip, InetAddress address, int costtime);
}
