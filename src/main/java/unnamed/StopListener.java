package unnamed;

/**
 * Told before the player stops.
 */
public interface StopListener {
    /**
     * Called while the player is still running, just before it stops.
     */
    void onStop();
}
