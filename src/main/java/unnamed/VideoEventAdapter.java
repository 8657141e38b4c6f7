/*
 * No-op implementation of every VideoEventListener method, so a caller can subclass it and
 * override only the events it needs; onRequest returns false unless overridden.
 */
package unnamed;

public class VideoEventAdapter implements VideoEventListener {

    @Override
    public void onStarted() {
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onProgress(int command, long time) {
    }

    @Override
    public void onMessage(int status, String obj) {
    }

    @Override
    public boolean onRequest(int command, int state) {
        return false;
    }

    @Override
    public void onSeek(int state) {
    }

    @Override
    public void onSizeChanged(int width, int height) {
    }

    @Override
    public void onError(int errorCode) {
    }
}
