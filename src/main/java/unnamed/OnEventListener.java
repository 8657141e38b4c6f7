/*
 * Receives upload results from FullAnalytics.onUploaded: status code, body, elapsed ms, status-200
 * flag and body length.
 */
package unnamed;

public interface OnEventListener {
    void onEvent(int what, String body, double timeMs, boolean now, int port);
}
