/*
 * Receives the device id and status code whenever FullAnalytics.StateObserver sees either one
 * change.
 */
package unnamed;

public interface OnStateChangedListener {
    void onStateChanged(String deviceId, int code);
}
