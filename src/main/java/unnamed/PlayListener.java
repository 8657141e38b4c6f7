/*
 * Callbacks for playback state changes, plus progress updates carrying position and duration.
 */
package unnamed;

public interface PlayListener {
    void onPlayPrepared();

    void onPlayStart();

    void onPlayPause();

    void onPlayEnd();

    void onPlayProgress(long currPos, long duration);
}
