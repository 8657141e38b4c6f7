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
    private volatile boolean editing;

    public boolean open(String path) {
        opened = openFile(path);
        return opened;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Runs the cut on the calling thread; true when the output was written. */
    public boolean cut(EditTask task) {
        editing = true;
        try {
            return saveVideo(task);
        } finally {
            editing = false;
        }
    }

    public void cancel() {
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

    protected abstract boolean isSupported();

    protected abstract boolean openFile(String path);

    protected abstract void close();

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

    protected abstract long getVideoBitrate();

    protected abstract float getFrameRate();

    protected abstract long getVideoStreamDuration();

    protected abstract long getAudioStreamDuration();

    protected abstract Bitmap getFrame(float time);
}
