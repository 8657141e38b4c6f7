// Stand-in for the native MTMV engine's com.renvozo.media.mtmvcore.MTITrack: a timed, placed
// object on the timeline, held in Java fields instead of native memory.
package com.renvozo.media.mtmvcore;

public class MTITrack {
    private static long nextHandle = 1;
    protected long mNativeContext;
    long startPos;
    long duration;
    boolean visible = true;
    float centerX, centerY;
    int width, height;

    protected MTITrack(long handle) {
        mNativeContext = handle;
    }

    MTITrack(long startPos, long duration) {
        this(newHandle());
        this.startPos = startPos;
        this.duration = duration;
    }

    static synchronized long newHandle() {
        return nextHandle++;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public void setWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Frees the native object: the handle becomes 0. */
    public void release() {
        mNativeContext = 0;
    }
}
