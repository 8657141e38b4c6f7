/*
 * Records camera preview frames and audio into a file through the software MediaRecorder.
 * startRecord checks camera and audio, configures crop, rotation, size, bitrate and speed, and
 * moves state from 0 to 1. The a(MediaRecorder) callback sets state 2 and opens the writingData
 * gate, so onPreviewFrame and onAudioData feed samples timed from their own first sample.
 * stopRecord closes the gate and runs f() on a new thread, and the b or c callbacks return state
 * to 0 and notify listeners on the main thread. Code holding this monitor may take lock2, never
 * the reverse.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.media.mediarecord.softrecord.MediaRecorder;

public class SoftwareVideoRecorder extends MTVideoRecorder implements MTAudioProcessor.AudioRecordListener, MediaRecorder.a {
    /**
     * Both listeners come from the builder and receive the same events. Either may be null.
     */
    private MTVideoRecorder.RecordListener recordListener;
    private MTVideoRecorder.RecordListenerAdapter recordCallback;

    private MTAudioProcessor audioProcessor;
    // 0: idle, 1: starting, 2: recording, 3: stopping
    private int state = 0;
    private MediaRecorder mediaRecorder = new MediaRecorder();
    /**
     * Set when mediaRecorder.a returns 1 for a frame. It gates the one-time stopPending check and
     * is cleared on finish, on error and at each start.
     */
    private boolean firstFrameReceived;
    /**
     * Decided per recording by startRecord. When false, onAudioData ignores all audio and
     * configureOutput passes zero audio parameters.
     */
    private boolean audioEnabled;
    /**
     * Focus mode active before recording, restored on finish or error. It is null until
     * enableContinuousFocus has run.
     */
    private MTCamera.FocusMode focusModeBackup;
    /**
     * Wall-clock start points of the audio and video timelines. A value of -1 means the next
     * sample sets it.
     */
    private long audioStartTime;
    private long videoStartTime;
    /**
     * Limit in wall-clock milliseconds, set by configureOutput. When recordedTime reaches it,
     * recording stops and the finish is marked as max-time.
     */
    private long maxRecordTime;
    private long recordedTime;
    private String videoFilePath;
    private MTVideoRecorder.RecordParams recordParams;
    private boolean writingData;
    /**
     * Set when stopRecord arrives in state 1, so the stop is replayed once the first frame has
     * been written.
     */
    private boolean stopPending;
    /**
     * Guards writingData and the timing fields that the frame and audio threads use, separately
     * from the monitor on this.
     */
    private final Object lock2 = new Object();

    /**
     * Shorter and longer output dimensions, reported through getVideoSize.
     */
    private int outputMinSize;
    private int outputMaxSize;

    /**
     * Runs from the a(MediaRecorder) callback. Only a recording still in state 1 advances, so a
     * late callback after an error or a finish is ignored.
     */
    protected void onRecordStart3() {
        synchronized (this) {
            Logger3.debug("MTVideoRecorderSoftware", "onRecordStart() called");
            if (state != 1) {
                return;
            }
            state = 2;
            startWritingData();
            // The focus change and listener calls run on the main thread, matching the @MainThread
            // annotation on enableContinuousFocus.
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    enableContinuousFocus();
                    if (recordListener != null) {
                        recordListener.onStart();
                    }
                    if (recordCallback != null) {
                        recordCallback.onStart();
                    }
                }
            });
        }
    }

    /**
     * Called from the frame thread outside lock2, because stopRecord takes this object's monitor
     * and then lock2.
     */
    protected void stopIfPending() {
        if (stopPending) {
            stopPending = false;
            Logger3.warn("MTVideoRecorderSoftware", "Stop record width pending flag.");
            stopRecord();
        }
    }

    /**
     * The value is already divided by the record speed. Each listener gets its own posted
     * Runnable, and the callback receives both onProgress and onRecordTime with the same value.
     */
    protected void notifyRecordUpdate(final long timeMillisecond) {
        Logger3.debugThrottled("MTVideoRecorderSoftware", "onRecordUpdate() called with: timeMillisecond = [" + timeMillisecond + "]", 1000);
        if (recordListener != null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    recordListener.onProgress(timeMillisecond);
                }
            });
        }
        if (recordCallback != null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    recordCallback.onProgress(timeMillisecond);
                    recordCallback.onRecordTime(timeMillisecond);
                }
            });
        }
    }

    /**
     * Resets to idle and closes the data gate before pausing audio. It then restores focus and
     * reports ErrorCode.UNKNOWN to both listeners.
     */
    protected synchronized void notifyRecordError(final ErrorCode error) {
        Logger3.error("MTVideoRecorderSoftware", "onRecordError() called with: error = [" + error + "]");
        state = 0;
        firstFrameReceived = false;
        stopWritingData();
        audioProcessor.pauseRecord();
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                restoreFocusMode();
                if (recordListener != null) {
                    recordListener.onError(ErrorCode.UNKNOWN);
                }
                if (recordCallback != null) {
                    recordCallback.onError(ErrorCode.UNKNOWN);
                }
            }
        });
    }

    /**
     * Leaves writingData as it is, since stopRecord closes that gate before starting f().
     */
    protected synchronized void notifyRecordFinish(final String videoFile, final boolean reachedMaxTime) {
        Logger3.debug("MTVideoRecorderSoftware", "onRecordFinish() called with: videoFile = [" + videoFilePath + "], ixMaxRecordTime = [" + reachedMaxTime + "]");
        state = 0;
        firstFrameReceived = false;
        audioProcessor.pauseRecord();
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                restoreFocusMode();
                if (recordListener != null) {
                    recordListener.onStop(videoFile, reachedMaxTime);
                }
                if (recordCallback != null) {
                    recordCallback.onStop(videoFile, reachedMaxTime);
                }
            }
        });
    }

    private void startWritingData() {
        synchronized (lock2) {
            Logger3.debug("MTVideoRecorderSoftware", "Start write data.");
            writingData = true;
        }
    }

    private void stopWritingData() {
        synchronized (lock2) {
            Logger3.debug("MTVideoRecorderSoftware", "Stop write data.");
            writingData = false;
        }
    }

    public SoftwareVideoRecorder(MTVideoRecorder.RecorderBuilder builder) {
        recordListener = builder.listener;
        recordCallback = builder.callback;
    }

    /**
     * Returns false, with nothing changed, when the layout, camera info or preview size is
     * missing. Otherwise it maps the on-surface display rectangle into preview coordinates to get
     * the crop, derives rotation and output size, and pushes these with the audio settings into
     * out.
     */
    private boolean configureOutput(MediaRecorder out, MTVideoRecorder.RecordParams params) {
        MTCameraLayout cameraLayout = getCameraLayout();
        MTCamera.d cameraInfo = getCameraInfo();
        if (cameraLayout == null || cameraInfo == null) {
            return false;
        }
        MTCamera.p previewSize = cameraInfo.k();
        if (previewSize == null) {
            return false;
        }
        RectF displayRect = cameraLayout.getDisplayRectOnSurface();
        // When n() is 2, the rectangle's x and y are swapped before mapping.
        if (cameraInfo.n() == 2) {
            displayRect = new RectF(displayRect.top, displayRect.left, displayRect.bottom, displayRect.right);
        }
        RectF videoRect = new RectF();
        Matrix displayMatrix = new Matrix();
        final int cameraOrientation = cameraInfo.b();
        // The rectangle is rotated by -b() and shifted by one unit, then scaled by the preview
        // size. For b() = 90 a point (x, y) becomes (y, 1 - x), so display rect (0.1, 0.2, 0.9,
        // 0.6) maps to (0.2, 0.1, 0.6, 0.9). With a 1280×720 preview, the crop is x 256, y 72, 512
        // wide and 576 high.
        final float offsetX = (cameraOrientation == 270) ? 1.0f : 0.0f;
        final float offsetY = (cameraOrientation == 90) ? 1.0f : 0.0f;
        displayMatrix.setRotate(-cameraOrientation);
        displayMatrix.postTranslate(offsetX, offsetY);
        displayMatrix.mapRect(videoRect, displayRect);
        final int previewWidth = previewSize.b;
        final int previewHeight = previewSize.c;

        int cropX = (int) (videoRect.left * previewWidth);
        int cropY = (int) (videoRect.top * previewHeight);
        int cropWidth = (int) (videoRect.width() * previewWidth);
        int cropHeight = (int) (videoRect.height() * previewHeight);

        int orientation = params.getOrientation();
        int activityRotation = getOrientation();
        int outputRotation;
        // Same sign rule as CameraUtils.getRelativeOrientation, applied to the activity rotation
        // from getOrientation().
        if (cameraInfo.c() == MTCamera.Facing.FRONT) {
            outputRotation = (cameraInfo.b() - activityRotation + 360) % 360;
        } else {
            outputRotation = (cameraInfo.b() + activityRotation) % 360;
        }
        // A fixed orientation adds orientation - 90 - activityRotation, plus extra 360s so the sum
        // stays non-negative. For a back camera with b() = 90 and activity rotation 0, orientation
        // 90 keeps 90, and orientation 0 gives (90 + 630) % 360 = 0.
        if (orientation != -1) {
            outputRotation = (outputRotation + (((((orientation - 90) % 360) + 360) - activityRotation) + 360)) % 360;
        }
        int outputWidth;
        int outputHeight;
        // An explicit video size is put in landscape form, with the longer side as width. If
        // either value is 0, the crop size is used instead.
        if (params.getVideoWidth() != 0 && params.getVideoHeight() != 0) {
            outputWidth = Math.max(params.getVideoWidth(), params.getVideoHeight());
            outputHeight = Math.min(params.getVideoWidth(), params.getVideoHeight());
        } else {
            outputWidth = cropWidth;
            outputHeight = cropHeight;
        }
        // Landscape means orientation 90 or 270, or orientation -1 with an activity rotation of 0
        // or 180. Anything else swaps width and height.
        boolean landscape = (orientation == -1 && (activityRotation == 0 || activityRotation == 180))
                || orientation == 90
                || orientation == 270;
        if (!landscape) {
            // crop width/height and output width/height are calculated as landscape orientation;
            // if the video display orientation is portrait, turn it to portrait orientation.
            int tmp = outputWidth;
            outputWidth = outputHeight;
            outputHeight = tmp;
        }
        if (cameraInfo.c() == MTCamera.Facing.FRONT) {
            // For a mirrored front camera, the height is negated before it is handed to out.
            if (params.isAutoMirror()) {
                outputHeight = -outputHeight;
            }
        }
        String videoFileName = buildOutputPath(params.getVideoDir(), params.getVideoName());

        out.a(previewWidth, previewHeight, 4);
        out.a(cropX, cropY, cropWidth, cropHeight);
        out.a(outputRotation);
        // The size call receives outputHeight first, then outputWidth.
        out.a(outputHeight, outputWidth);
        out.a(videoFileName);
        // The bitrate from params is divided by 1024 with integer division.
        out.c(params.getVideoBitrate() / 1024);
        out.a(params.getRecordSpeed());
        // Without audio, all three audio values are 0. With audio, they come from the processor
        // through the helpers below.
        int channelCount = audioEnabled ? getChannelCount(audioProcessor) : 0;
        int audioBitrate = audioEnabled ? getAudioBitrate(audioProcessor) : 0;
        int channelMask = audioEnabled ? getAudioChannelConfig(audioProcessor) : 0;
        out.b(channelCount, audioBitrate, channelMask);
        out.c(channelCount, audioBitrate, channelMask);

        // A value of -1 skips this call. Any other value is divided by 33 with integer division,
        // so 100 becomes 3.
        int gapSeconds = params.getSelectedIndex();
        if (gapSeconds != -1) {
            out.b(gapSeconds / 33);
        }

        // Captured after the portrait swap and the mirror step.
        outputMinSize = Math.min(outputWidth, outputHeight);
        outputMaxSize = Math.max(outputWidth, outputHeight);
        videoFilePath = videoFileName;
        // Compared against wall-clock recorded time. Multiplying by the speed matches the division
        // applied before update notifications.
        maxRecordTime = (long) (params.getMaxDuration() * params.getRecordSpeed());

        return true;
    }

    /**
     * CHANNEL_IN_STEREO gives 2, and every other configuration gives 1.
     */
    private int getChannelCount(MTAudioProcessor audioProcessor) {
        switch (audioProcessor.getChannelConfig()) {
            case CHANNEL_IN_STEREO:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Returns the processor's sample rate, and that is what out receives in the audio bitrate
     * position.
     */
    private int getAudioBitrate(MTAudioProcessor audioProcessor) {
        return audioProcessor.getSampleRate();
    }

    /**
     * Returns 2 for every audio format.
     */
    private int getAudioChannelConfig(MTAudioProcessor audioProcessor) {
        switch (audioProcessor.getAudioFormat()) {
            default:
                return 2;
        }
    }

    /**
     * Requires an MTAudioProcessor feature and throws without one. It registers this object for
     * audio data and hands it to mediaRecorder.a as its MediaRecorder.a implementation.
     */
    @Override
    public void onCreate(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);
        audioProcessor = findFeature(MTAudioProcessor.class);
        if (audioProcessor == null) {
            throw new RuntimeException("You must add MTAudioRecorder component to camera.");
        }
        audioProcessor.addAudioRecordListener(this);
        mediaRecorder.c();
        mediaRecorder.a(this);
    }

    /**
     * Pauses audio capture when the container stops. Recording state is not changed here.
     */
    @Override
    public void onStop(@NonNull CameraContainer container) {
        super.onStop(container);
        audioProcessor.pauseRecord();
    }

    /**
     * Calls g() on the recorder after the base class teardown.
     */
    @Override
    protected void onDestroy(@NonNull CameraContainer container) {
        super.onDestroy(container);
        mediaRecorder.g();
    }

    /**
     * Runs on the frame thread. Frames are dropped until the gate opens, and the first written
     * frame sets videoStartTime, so timestamps start at 0 ms.
     */
    @Override
    protected void onPreviewFrame(byte[] data) {
        boolean releasePending = false;
        boolean reachedMax;
        synchronized (lock2) {
            if (writingData == false)
                return;

            long now = System.currentTimeMillis();
            videoStartTime = (videoStartTime == -1) ? now : videoStartTime;
            recordedTime = now - videoStartTime;
            // Passes 0 for video samples and 1 for audio. The first return value of 1 marks the
            // first frame as received.
            int oldStatus = mediaRecorder.a(data, data.length, 0, recordedTime);
            if (!firstFrameReceived && oldStatus == 1) {
                firstFrameReceived = true;
                releasePending = true;
            }
            // With record speed 2 and 4000 ms recorded, listeners see 2000 ms. maxRecordTime was
            // multiplied by the same speed, so a 10000 ms limit ends at 20000 ms of wall time.
            notifyRecordUpdate((long) (recordedTime / recordParams.getRecordSpeed()));
            reachedMax = recordedTime >= maxRecordTime;
        }
        // stopIfPending and stopRecord run after lock2 is released, so this thread never holds
        // lock2 while waiting for the monitor on this.
        if (releasePending) {
            stopIfPending();
        }
        // Reaching the limit stops from the frame thread. stopRecord() only acts in state 2, so
        // repeated frames past the limit are harmless.
        if (reachedMax) {
            stopRecord();
        }
    }

    /**
     * Audio timestamps count from their own zero point, audioStartTime, which startRecord resets
     * to -1. Audio is written only while the gate is open.
     */
    @Override
    public void onAudioData(byte[] data, int bytes, int channels) {
        if (audioEnabled == false)
            return;
        synchronized (lock2) {
            if (writingData == false)
                return;

            long now = System.currentTimeMillis();
            audioStartTime = (audioStartTime == -1) ? now : audioStartTime;
            long audioRecordTime = now - audioStartTime;
            mediaRecorder.a(data, bytes, 1, audioRecordTime);
        }
    }

    /**
     * Saves the current focus from j() and switches to CONTINUOUS_VIDEO. It is skipped when
     * getCamera().k() is false or there is no camera info, and in that case focusModeBackup keeps
     * its earlier value.
     */
    @MainThread
    private void enableContinuousFocus() {
        MTCamera camera = getCamera();
        MTCamera.d cameraInfo = getCameraInfo();
        if (!camera.k()) {
            return;
        }
        if (cameraInfo == null) {
            return;
        }
        focusModeBackup = cameraInfo.j();
        camera.a(MTCamera.FocusMode.CONTINUOUS_VIDEO);
    }

    /**
     * Skipped when getCamera().k() is false or no focus mode was ever saved. The saved value is
     * not cleared, so a later restore reapplies it.
     */
    @MainThread
    private void restoreFocusMode() {
        MTCamera camera = getCamera();
        if (!camera.k()) {
            return;
        }
        if (focusModeBackup == null) {
            return;
        }
        camera.a(focusModeBackup);
    }

    @Override
    protected boolean isCapturing() {
        return isRecording3();
    }

    /**
     * Silently ignored without camera info, when not idle, or when getCamera().i() is false.
     */
    @Override
    public synchronized void startRecord(MTVideoRecorder.RecordParams params) {
        if (getCameraInfo() == null)
            return;
        if (state != 0)
            return;
        if (!getCamera().i())
            return;
        // Audio-only requests enable audio and pass true to setCallbacksSuppressed. Otherwise
        // audio is used if the processor reports isRecording2(), and dropped if the params allow
        // silent recording. In the remaining case both listeners get AUDIO_PERMISSION_DENIED and
        // nothing starts.
        if (params.isRecordAudio()) {
            if (params.isAudioTrackOnly()) {
                audioEnabled = true;
                audioProcessor.setCallbacksSuppressed(params.isAudioTrackOnly());
            } else if (audioProcessor.isRecording2()) {
                audioEnabled = true;
                audioProcessor.setCallbacksSuppressed(false);
                mediaRecorder.b(params.getRecordAudioPitch());
            } else if (params.isMutelyWhenPermissionDenied()) {
                audioEnabled = false;
            } else {
                if (recordListener != null) {
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            recordListener.onError(ErrorCode.AUDIO_PERMISSION_DENIED);
                        }
                    });
                }
                if (recordCallback != null) {
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            recordCallback.onError(ErrorCode.AUDIO_PERMISSION_DENIED);
                        }
                    });
                }
                return;
            }
        } else {
            audioEnabled = false;
        }
        // Setting -1 makes the first video frame and the first audio chunk of this recording set
        // their own start times.
        audioStartTime = -1;
        videoStartTime = -1;
        firstFrameReceived = false;
        recordParams = params;
        // A failure here, or a nonzero result from d() or e(), only logs. State stays 0 and no
        // listener is called.
        if (!configureOutput(mediaRecorder, params)) {
            Logger3.error("MTVideoRecorderSoftware", "Failed to config output video.");
            return;
        }
        int ret = mediaRecorder.d();
        if (ret != 0) {
            Logger3.error("MTVideoRecorderSoftware", "Failed to prepare MediaRecorder.");
            return;
        }
        ret = mediaRecorder.e();
        if (ret != 0) {
            Logger3.error("MTVideoRecorderSoftware", "Failed to start record.");
            return;
        }
        Logger3.debug("MTVideoRecorderSoftware", "startRecord() called with: params = [" + params + "]");
        // Audio resumes and state becomes 1. Writing data waits for the a(MediaRecorder) callback.
        audioProcessor.resumeRecord();
        state = 1;
    }

    /**
     * In state 2 the gate closes first, so no frame or audio reaches the recorder while f() runs.
     * f() runs on a new thread, so stopRecord does not wait for it while holding this monitor. In
     * state 1 the stop is deferred through stopPending. In idle or stopping states the call does
     * nothing.
     */
    @Override
    public synchronized void stopRecord() {
        if (state == 2) {
            state = 3;
            Logger3.debug("MTVideoRecorderSoftware", "stopRecord() called");
            stopWritingData();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mediaRecorder.f();
                }
            }, "MTVideoRecorderStopRecordThread").start();
        } else if (state == 1) {
            stopPending = true;
        }
    }

    /**
     * Forwards to onRecordStart3, which ignores it unless state is 1.
     */
    @Override
    public void a(MediaRecorder mediaRecorder) {
        onRecordStart3();
    }

    /**
     * Reports a max-time finish when the last frame's recordedTime reached maxRecordTime.
     */
    @Override
    public void b(MediaRecorder mediaRecorder) {
        notifyRecordFinish(videoFilePath, recordedTime >= maxRecordTime);
    }

    /**
     * Treated as a failure: state returns to 0 and listeners get ErrorCode.UNKNOWN.
     */
    @Override
    public void c(MediaRecorder mediaRecorder) {
        Logger3.debug("MTVideoRecorderSoftware", "MediaRecordProgressCanceled() called with: mediaRecorder = [" + mediaRecorder + "]");
        notifyRecordError(ErrorCode.UNKNOWN);
    }

    @Override
    public void a(MediaRecorder mediaRecorder, int i) {
        Logger3.debug("MTVideoRecorderSoftware", "MediaRecordProgressChanged() called with: mediaRecorder = [" + mediaRecorder + "], stateCode = [" + i + "]");
    }

    /**
     * True in the starting, recording and stopping states.
     */
    @Override
    public boolean isRecording() {
        return state != 0;
    }

    /**
     * Returns a new q built from the shorter and then the longer output dimension saved by
     * configureOutput.
     */
    @Override
    public MTCamera.q getVideoSize() {
        return new MTCamera.q(outputMinSize, outputMaxSize);
    }

    @Override
    public void onRecordStart2() {}

    @Override
    public void onRecordError2() {}

    @Override
    public void onRecordStop() {}
}
