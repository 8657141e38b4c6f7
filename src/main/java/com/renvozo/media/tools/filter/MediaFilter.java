/*
 * Thin Java handle over a native filter object. Each method passes nativePtr and the wrapper
 * itself to a matching static MediaEditJNI call and returns the result unchanged. The no-argument
 * constructor creates a new native object and marks it owned. release, called directly or from
 * finalize, deletes that object at most once and then zeroes the pointer, so any later call passes
 * 0 to the native side.
 */
package com.renvozo.media.tools.filter;

public class MediaFilter {
    /**
     * Decides whether release may delete the native object; it is cleared before the delete, so a
     * repeated release never deletes twice.
     */
    protected transient boolean owned;
    private transient long nativePtr;
    /**
     * Wraps an existing pointer; with cMemoryOwn false, release only drops the pointer and leaves
     * deletion to whoever created the object.
     */
    protected MediaFilter(long cPtr, boolean cMemoryOwn) {
        this.owned = cMemoryOwn;
        this.nativePtr = cPtr;
    }

    @Override
    protected void finalize() {
        release();
    }

    /**
     * Synchronised so that an explicit release and the finalizer cannot both delete the same
     * object.
     */
    public synchronized void release() {
        if (this.nativePtr != 0) {
            if (this.owned) {
                this.owned = false;
                MediaEditJNI.delete_MediaFilter(this.nativePtr);
            }
            this.nativePtr = 0;
        }
    }

    public MediaFilter() {
        this(MediaEditJNI.new_MediaFilter(), true);
    }

    public int init() {
        // Passing the wrapper along with the pointer keeps it reachable for the length of the
        // native call.
        return MediaEditJNI.MediaFilter_init(this.nativePtr, this);
    }

    public boolean open(String filename, long callback) {
        return MediaEditJNI.MediaFilter_open(this.nativePtr, this, filename, callback);
    }

    public void close() {
        MediaEditJNI.MediaFilter_close(this.nativePtr, this);
    }

    public int process() {
        return MediaEditJNI.MediaFilter_process(this.nativePtr, this);
    }

    public boolean abort() {
        return MediaEditJNI.MediaFilter_abort(this.nativePtr, this);
    }

    public int setWatermark(String png, int x, int y, int w, int h, float startTime, float duration) {
        return MediaEditJNI.MediaFilter_setWatermark(this.nativePtr, this, png, x, y, w, h, startTime, duration);
    }

    public int setCropPos(int x, int y) {
        return MediaEditJNI.MediaFilter_setCropPos(this.nativePtr, this, x, y);
    }

    public int setCropResolution(int w, int h) {
        return MediaEditJNI.MediaFilter_setCropResolution(this.nativePtr, this, w, h);
    }

    public int setCropTime(float startTime, float duration) {
        return MediaEditJNI.MediaFilter_setCropTime(this.nativePtr, this, startTime, duration);
    }

    public int setOutVideoFrameRate(float fps) {
        return MediaEditJNI.MediaFilter_setOutVideoFrameRate(this.nativePtr, this, fps);
    }

    public int setOutResolution(int w, int h) {
        return MediaEditJNI.MediaFilter_setOutResolution(this.nativePtr, this, w, h);
    }

    public int setOutFileName(String filename) {
        return MediaEditJNI.MediaFilter_setOutFileName(this.nativePtr, this, filename);
    }

    public int getMediaShowHeight() {
        return MediaEditJNI.MediaFilter_getMeidaShowHight(this.nativePtr, this);
    }

    public int getMediaShowWidth() {
        return MediaEditJNI.MediaFilter_getMediaShowWidth(this.nativePtr, this);
    }

    public int getMediaRealHeight() {
        return MediaEditJNI.MediaFilter_getMediaRealHight(this.nativePtr, this);
    }

    public int getMediaRealWidth() {
        return MediaEditJNI.MediaFilter_getMediaRealWidth(this.nativePtr, this);
    }

    public double getMediaDuration() {
        return MediaEditJNI.MediaFilter_getMediaDuration(this.nativePtr, this);
    }

    public float getAverageFrameRate() {
        return MediaEditJNI.MediaFilter_getAverFrameRate(this.nativePtr, this);
    }

    public int getMediaRotate() {
        return MediaEditJNI.MediaFilter_getMediaRotate(this.nativePtr, this);
    }

    public long getMediaVideoRate() {
        return MediaEditJNI.MediaFilter_getMediaVideoRate(this.nativePtr, this);
    }

    public int setScaleModel(int model, int destWidth, int destHeight, int destEdge) {
        return MediaEditJNI.MediaFilter_setScaleModel(this.nativePtr, this, model, destWidth, destHeight, destEdge);
    }

    public int setReverseMedia(int onReverse) {
        return MediaEditJNI.MediaFilter_setReverseMedia(this.nativePtr, this, onReverse);
    }

    /**
     * The native call writes width and height into index 0 of the two arrays. VideoFilterEdit uses
     * the return value as the length of the buffer it passes to getFrameRGBAData.
     */
    public int getFrameRGBASize(int[] frame_w_out, int[] frame_h_out) {
        return MediaEditJNI.MediaFilter_getFrameRGBASize(this.nativePtr, this, frame_w_out, frame_h_out);
    }

    public int getFrameRGBAData(float frame_time, byte[] framedata) {
        return MediaEditJNI.MediaFilter_getFrameRGBAData(this.nativePtr, this, frame_time, framedata);
    }

    public int setReverseInterval(float startTime, float duration) {
        return MediaEditJNI.MediaFilter_setReverseInterval(this.nativePtr, this, startTime, duration);
    }

    /**
     * Returns int; VideoFilterEdit widens the value to long when it stores it.
     */
    public int getVideoStreamDuration() {
        return MediaEditJNI.MediaFilter_getVideoStreamDuration(this.nativePtr, this);
    }

    public int getAudioStreamDuration() {
        return MediaEditJNI.MediaFilter_getAudioStreamDuration(this.nativePtr, this);
    }

    public int setMinEage(int edge) {
        return MediaEditJNI.MediaFilter_setMinEage(this.nativePtr, this, edge);
    }

}
