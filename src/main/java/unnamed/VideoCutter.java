package unnamed;

import android.graphics.Bitmap;

/**
 * Opens one source video, tells its metadata and cuts it into the output an EditTask names,
 * reporting the cut to a CutListener. Subclasses do the decoding and encoding.
 */
public abstract class VideoCutter {
    public interface CutListener {
        void onBegan(VideoCutter editor);

        void onProgress(VideoCutter editor, double progress, double total);

        void onEnded(VideoCutter editor);

        void onCanceled(VideoCutter editor);
    }

    private CutListener listener;
    private boolean opened;
    /**
     * Volatile so isEditing, read from another thread, sees the state set by the thread running
     * cut.
     */
    private volatile boolean editing;
    private long bitrate;
    /** Read by HardwareVideoCutter: the task's scale mode and frame rate, the rotation it forces. */
    protected int scaleMode, rotationOverride;
    protected float targetFrameRate;
    protected long frameIntervalUs, lastPtsUs;
    /** Makes HardwareVideoCutter skip MediaCodec and cut with the native editor. */
    boolean forceSoftwareFallback;

    public boolean open(String path) {
        // A failed open sets isOpened to false, even after an earlier open succeeded.
        opened = openFile(path);
        return opened;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Runs the cut on the calling thread; true when the output was written, false when it failed. */
    public boolean cut(EditTask task) {
        // True only while saveVideo runs. The finally block clears it on a return or on any throw.
        editing = true;
        try {
            return saveVideo(task);
        } catch (IllegalStateException e) {
            return false;
        } finally {
            editing = false;
        }
    }

    public void cancel() {
        // Stopping is left to the subclass's abort.
        abort();
    }

    public void release() {
        onReset();
    }

    public void setCutListener(CutListener listener) {
        this.listener = listener;
    }

    protected CutListener getListener() {
        return listener;
    }

    public int getWidth() {
        return getVideoWidth();
    }

    public int getHeight() {
        return getVideoHeight();
    }

    public long getBitrate() {
        return getVideoBitrate();
    }

    public float getFps() {
        return getFrameRate();
    }

    protected boolean isSupported() {
        // By default every cutter counts as supported.
        return true;
    }

    protected abstract boolean openFile(String path);

    /** Closes what open() left open; a cutter that keeps nothing open has nothing to close. */
    protected void close() {
    }

    protected abstract boolean saveVideo(EditTask task);

    protected abstract void abort();

    public abstract void onReset();

    /** Seconds. */
    protected abstract double getDuration();

    protected abstract int getVideoWidth();

    protected abstract int getVideoHeight();

    protected abstract int getShowWidth();

    protected abstract int getShowHeight();

    protected abstract int getRotation();

    /** The source's bitrate, or for a cutter that does not read it the bitrate set for its output. */
    protected long getVideoBitrate() {
        return bitrate;
    }

    protected void setBitrate(long bitrate) {
        // This value backs the default getVideoBitrate.
        this.bitrate = bitrate;
    }

    /** The display size of the source (its size turned by its rotation). */
    protected int getSourceWidth() {
        return getShowWidth();
    }

    protected int getSourceHeight() {
        return getShowHeight();
    }

    /** Microseconds from zero to the source's first sample; the sources read here start at zero. */
    protected long getStartOffset() {
        return 0;
    }

    protected abstract float getFrameRate();

    protected abstract long getVideoStreamDuration();

    protected abstract long getAudioStreamDuration();

    protected abstract Bitmap getFrame(float time);
}
