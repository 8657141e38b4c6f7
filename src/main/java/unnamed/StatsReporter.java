/*
 * Declares callbacks for a statistics sink: start and end markers plus progress, URL, key-value
 * pairs, connection details, sizes, events, messages and ranges.
 */
package unnamed;

import java.net.InetAddress;
import java.util.List;

public interface StatsReporter
{
    void onStart();

    void onProgress(int length, int status);

    void onUrl(String url);

    void onPair(String key, String value);

    void onConnect(String connectionId, List<InetAddress> addressList, int uid, String eventName, int seconds, long bytes);

    void onSize(int index, long value);

    void onEvent(int eventId, int type);

    void onMessage(int msg, String what);

    void onEnd();

    void onRange(int from, int to);
}
