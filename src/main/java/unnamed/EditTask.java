/*
 * Holds the settings for cutting one video: the crop region and time range of the source, output
 * size and path, scaling and reverse ranges, codec modes, bitrate and frame rate, plus the
 * watermarks to draw. Public fields and setters fill it in, and the cutter reads it back through
 * the fields and getters.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * What one cut makes: the source region and time range, the output file, its size, bitrate and
 * frame rate, and the watermarks drawn on it. Times are in seconds.
 */
public class EditTask {
    /**
     * Set together with the time range by setRegion.
     */
    public int cropX, cropY, cropWidth, cropHeight;
    public double startTime, duration;
    public String outPath;
    public int outWidth, outHeight;
    /**
     * scaleMode can also be read and written through getMode and setMode.
     */
    public int scaleMode, scaleWidth, scaleHeight, scaleMinEdge;
    public float reverseStart, reverseEnd;
    /** HardwareVideoCutter's codec modes, and the rotation it takes for the source when above 0. */
    public int decoderMode, encoderMode, sampleMode, rotation;
    public final List<WatermarkSpec> watermarks = new ArrayList<>();
    private long bitrate;
    private float frameRate;
    private int minEdge;

    public static class WatermarkSpec {
        public Bitmap bitmap;
        public float x, y, width, height;
        /**
         * Each watermark has its own time window, in the same seconds as the clip's start time.
         */
        public double start, duration;
    }

    public void setRegion(int x, int y, int width, int height, double startTime, double duration) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
        this.startTime = startTime;
        this.duration = duration;
    }

    public void setOutput(String path, int width, int height) {
        outPath = path;
        outWidth = width;
        outHeight = height;
    }

    public void setBitrate(long bitrate) {
        // Stored here; this class has no getter that returns it.
        this.bitrate = bitrate;
    }

    public void setFps(float fps) {
        frameRate = fps;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getRotation() {
        return rotation;
    }

    public int getMode() {
        return scaleMode;
    }

    public void setMode(int mode) {
        scaleMode = mode;
    }

    public int getMinEage() {
        // Returns scaleMinEdge.
        return scaleMinEdge;
    }
}
