/*
 * Callbacks through which a video component reports its events; onRequest is the only one that
 * returns a value, a boolean answer.
 */
package unnamed;

public interface VideoEventListener {

    void onStarted();

    void onStateChanged(int state);

    void onProgress(int command, long time);

    void onMessage(int status, String obj);

    boolean onRequest(int command, int state);

    void onSeek(int state);

    void onSizeChanged(int width, int height);

    void onError(int errorCode);
}
