// Stand-in for the camera library's hardware recorder (MediaCodec encoders and a muxer).
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.renvozo.media.tools.filter.MediaEditJNI;

import java.io.File;
import java.io.IOException;

/**
 * Stands in for the camera library's hardware recorder (MediaCodec encoders and a muxer fed by the
 * preview renderer). It keeps the record clock on the main looper: start() posts onStart and the
 * first frame, then every 100 ms a progress tick of the output time (wall time divided by the record
 * speed the renderer sets, in microseconds); stop(), or reaching the maximum duration (milliseconds),
 * writes the clip at the output path as an MP4 header of the video size and output length
 * (MediaEditJNI.writeMp4) and posts onStop: 0, or 7 at the maximum.
 * Audio settings and buffers are taken and not encoded.
 */
public class Recorder {
    public interface RecorderListener {
        void onPrepared(int errorCode);

        void onStart(int errorCode);

        void onStop(int errorCode);

        void onProgress(long currentTimeUs, long maxTimeUs);

        void onFirstFrameAvailable();
    }

    public interface TempoListener {
        void onTempoStart();

        void onTempoEnd();
    }

    private static final long TICK_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecorderListener listener;
    private TempoListener tempoListener;
    private SizeResolver.Size2 videoSize = new SizeResolver.Size2(0, 0);
    private long maxDurationMs;
    private String outputPath;
    private float speed = 1f;
    private long startTime = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = elapsed();
            if (elapsed >= maxDurationMs) {
                finish(maxDurationMs, 7);
            } else {
                listener.onProgress(elapsed * 1000, maxDurationMs * 1000);
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private long elapsed() {
        return (long) ((SystemClock.uptimeMillis() - startTime) / speed);
    }

    /** The length of a PCM buffer in microseconds. */
    public static long calculateDurationUs(int bytes, int bytesPerSample, int sampleRate, int channels) {
        return bytes / (bytesPerSample * channels) * 1000000L / sampleRate;
    }

    public void setRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    public void setTempoListener(TempoListener tempoListener) {
        this.tempoListener = tempoListener;
    }

    public void setVideoSize(int width, int height) {
        videoSize = new SizeResolver.Size2(width, height);
    }

    public SizeResolver.Size2 getVideoSize() {
        return videoSize;
    }

    public void setMaxDuration(long maxDurationMs) {
        this.maxDurationMs = maxDurationMs;
    }

    public void setRecordSpeed(float speed) {
        this.speed = speed;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void start() {
        startTime = SystemClock.uptimeMillis();
        handler.post(() -> {
            listener.onStart(0);
            listener.onFirstFrameAvailable();
            if (tempoListener != null) {
                tempoListener.onTempoStart();
            }
        });
        handler.postDelayed(tick, TICK_MS);
    }

    public void stop() {
        if (startTime >= 0) {
            finish(elapsed(), 0);
        }
    }

    private void finish(long durationMs, int code) {
        handler.removeCallbacks(tick);
        startTime = -1;
        try {
            MediaEditJNI.writeMp4(new File(outputPath), (int) durationMs, videoSize.width, videoSize.height);
        } catch (IOException e) {
            code = -1;
        }
        final int result = code;
        handler.post(() -> listener.onStop(result));
    }

    public void release() {
        handler.removeCallbacks(tick);
    }

    public void prepare() {}

    public void setPrepareOnCreate(boolean prepareOnCreate) {}

    public void setRecordMode(int mode) {}

    public void setVideoBitrate(int bitrate) {}

    public void setAudioEnabled(boolean enabled) {}

    public void setAudioMode(int mode) {}

    public void setChannelCount(int count) {}

    public void setSampleRate(int sampleRate) {}

    public void setAudioFormat(int format) {}

    public void setTimeoutMs(long timeoutMs) {}

    public void writeAudio(byte[] data, int offset, int length) {}
}
