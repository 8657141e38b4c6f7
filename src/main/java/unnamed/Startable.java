package unnamed;

/**
 * App event: the app came to the foreground (onStart) or went to the background (onStop).
 */
public interface Startable {
    void onStart();

    /**
     * onStop marks the session's end; SessionMonitor and StorageMonitor act on it.
     */
    void onStop();
}
