/*
 * Callbacks for the start and the end of a seek.
 */
package unnamed;

public interface PlayerSeekListener {
    void onSeekStart();
    void onSeekEnd();
}
