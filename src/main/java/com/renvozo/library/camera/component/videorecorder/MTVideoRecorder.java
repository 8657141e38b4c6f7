/*
 * Provides the shared base for video recorders: a builder that picks a hardware or software
 * implementation, the listener contract and error codes recorders report through, and a parameter
 * object describing one recording. It also offers helpers for posting work to the main thread and
 * preparing the output file. Callers build a recorder and then pass RecordParams to startRecord,
 * and subclasses supply start, stop, state and size. SkipTimeValue and TimeStamper carry the skip
 * ranges and curve points that RecordParams holds.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.FloatRange;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.CameraFeature;
import unnamed.SoftwareVideoRecorder;
import unnamed.VideoRecorderHardware;

public abstract class MTVideoRecorder extends CameraFeature {

    /**
     * audioEnabled starts true and recorderType 0; the chosen recorder receives the whole builder.
     */
    public static final class RecorderBuilder {
        public boolean audioEnabled;

        public MTVideoRecorder.RecordListenerAdapter callback;

        public MTVideoRecorder.RecordListener listener;

        int recorderType = 0;

        public RecorderBuilder() {
            this.audioEnabled = true;
        }

        /**
         * Type 1 selects VideoRecorderHardware; every other value, including the default 0, falls
         * back to SoftwareVideoRecorder.
         */
        public MTVideoRecorder build() {
            MTVideoRecorder recorder;
            switch (recorderType) {
                case 1:
                    recorder = new VideoRecorderHardware(this);
                    break;
                default:
                    recorder = new SoftwareVideoRecorder(this);
                    break;
            }
            return recorder;
        }

        public MTVideoRecorder.RecorderBuilder setCallback(MTVideoRecorder.RecordListenerAdapter listenerAdapter) {
            this.callback = listenerAdapter;
            return this;
        }

        public RecorderBuilder setRecorderType(int type) {
            this.recorderType = type;
            return this;
        }
    }

    /**
     * Supplies an empty onProgress, so subclasses need only implement onStart, onError and onStop.
     */
    public static abstract class RecordListenerAdapter implements MTVideoRecorder.RecordListener {
        @Override
        public void onProgress(long outputDuration) {
        }

        /**
         * This hook is not part of RecordListener, so only code holding the adapter type can call
         * it.
         */
        public void onRecordTime(long recordTime) {
        }
    }

    public interface RecordListener {
        void onStart();

        void onProgress(long outputDuration);

        void onError(MTVideoRecorder.ErrorCode errorCode);

        void onStop(String outputPath, boolean canBeUsed);
    }

    public static enum ErrorCode {
        UNKNOWN,
        AUDIO_PERMISSION_DENIED,
        STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE,
        STORAGE_FULL,
        STOP_ERROR_RECORD_NOT_START
    }

    /**
     * Built from a video directory and adjusted through chained setters. Defaults: orientation -1,
     * maximum duration 600000, watermark size 0 by 0 at position 3, audio on, auto mirror on,
     * speed and pitch 1, selected index -1, discard delta 0, and an empty rather than null
     * renderer array.
     */
    public static class RecordParams {
        private String videoDir;
        private String videoName;
        private int orientation = -1;
        private long maxDuration = 600000L;
        // 水印的宽度
        private int watermarkWidth = 0;
        // 水印的高度
        private int watermarkHeight = 0;
        // 水印的位置
        private int watermarkPosition = 3;
        // 水印图片
        private Bitmap watermark;
        // 变速（快放/慢放）
        private float recordSpeed = 1.0F;
        // 录制音频的音调
        private float recordAudioPitch = 1.0F;
        // 是否录制声音
        private boolean recordAudio = true;
        // 音频权限被拒绝时是否静音录制
        private boolean mutelyWhenPermissionDenied;
        // 是否只录制视频的音频
        private boolean audioTrackOnly;
        // 是否自动检测录像的镜像的
        private boolean autoMirror = true;
        // 视频宽度
        private int videoWidth;
        // 视频高度
        private int videoHeight;
        // 视频码率
        private int videoBitrate;
        // 音频码率
        private int audioBitrate;
        // 录像时合成的素材
        private MTCameraPreviewManager.ResultProcessor[] renderers = new MTCameraPreviewManager.ResultProcessor[0];
        private int selectedIndex = -1;
        private long discardDelta = 0;
        // 记录时间戳
        private TimeStamper timeStamper;
        // 记录skip time数组
        private ArrayList<SkipTimeValue> skipTimes;

        public RecordParams(String videoDir) {
            this.videoDir = videoDir;
        }

        public RecordParams setTimeStamper(TimeStamper timeStamper) {
            this.timeStamper = timeStamper;
            return this;
        }

        public RecordParams setSkipTimes(ArrayList<SkipTimeValue> skipTimes) {
            this.skipTimes = skipTimes;
            return this;
        }

        public RecordParams setAudioTrackOnly(boolean audioTrackOnly) {
            this.audioTrackOnly = audioTrackOnly;
            return this;
        }

        public RecordParams setMutelyWhenPermissionDenied(boolean mutelyWhenPermissionDenied) {
            this.mutelyWhenPermissionDenied = mutelyWhenPermissionDenied;
            return this;
        }

        public RecordParams setRecordSpeed(@FloatRange(from = 0.5F, to = 5.0F) float recordSpeed) {
            this.recordSpeed = recordSpeed;
            return this;
        }

        public RecordParams setRecordAudioPitch(@FloatRange(from = 0.25F, to = 2.0F) float recordAudioPitch) {
            this.recordAudioPitch = recordAudioPitch;
            return this;
        }

        public RecordParams setRecordAudio(boolean recordAudio) {
            this.recordAudio = recordAudio;
            return this;
        }

        public RecordParams setWatermark(Bitmap watermark) {
            this.watermark = watermark;
            return this;
        }

        public RecordParams setVideoName(String videoName) {
            this.videoName = videoName;
            return this;
        }

        public RecordParams setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public RecordParams setMaxDuration(long maxDuration) {
            this.maxDuration = maxDuration;
            return this;
        }

        public int getWatermarkWidth() {
            return this.watermarkWidth;
        }

        public int getWatermarkHeight() {
            return this.watermarkHeight;
        }

        public int getWatermarkPosition() {
            return this.watermarkPosition;
        }

        public Bitmap getWatermark() {
            return this.watermark;
        }

        public String getVideoDir() {
            return this.videoDir;
        }

        public String getVideoName() {
            return this.videoName;
        }

        public int getOrientation() {
            return this.orientation;
        }

        public long getMaxDuration() {
            return this.maxDuration;
        }

        public float getRecordSpeed() {
            return this.recordSpeed;
        }

        public float getRecordAudioPitch() {
            return this.recordAudioPitch;
        }

        public boolean isRecordAudio() {
            return this.recordAudio;
        }

        public boolean isMutelyWhenPermissionDenied() {
            return this.mutelyWhenPermissionDenied;
        }

        public boolean isAudioTrackOnly() {
            return this.audioTrackOnly;
        }

        public boolean isAutoMirror() {
            return this.autoMirror;
        }

        public int getVideoWidth() {
            return this.videoWidth;
        }

        public int getVideoHeight() {
            return this.videoHeight;
        }

        public int getVideoBitrate() {
            return this.videoBitrate;
        }

        public MTCameraPreviewManager.ResultProcessor[] getRenderers() {
            return this.renderers;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        public long getDiscardDelta() {
            return this.discardDelta;
        }

        public TimeStamper getTimeStamper() {
            return timeStamper;
        }

        public ArrayList<SkipTimeValue> getSkipTimes() {
            return skipTimes;
        }

        /**
         * A null time stamper or skip list prints as an empty string, and renderers are expanded
         * element by element.
         */
        @Override
        public String toString() {
            return "RecordParams{mVideoDir='" + this.videoDir + '\'' + ", mVideoName='" + this.videoName
                + '\'' + ", mOrientation=" + this.orientation + ", mMaxOutputVideoDuration="
                + this.maxDuration + ", mWatermarkWidth=" + this.watermarkWidth + ", mWatermarkHeight="
                + this.watermarkHeight + ", mWatermarkPosition=" + this.watermarkPosition + ", mWatermark="
                + this.watermark + ", mRecordSpeed=" + this.recordSpeed + ", mRecordAudioPitch="
                + this.recordAudioPitch + ", mRecordAudio=" + this.recordAudio
                + ", mRecordMutelyWhenAudioPermissionDenied=" + this.mutelyWhenPermissionDenied
                + ", mRecordAudioTrackOnly=" + this.audioTrackOnly + ", mAutoMirror=" + this.autoMirror
                + ", mVideoWidth=" + this.videoWidth + ", mVideoHeight=" + this.videoHeight
                + ", mVideoBitrate=" + this.videoBitrate + ", mAudioBitrate=" + this.audioBitrate
                + ", mRenderers=" + Arrays.toString(this.renderers) + ", mDiscardDelta="
                + this.discardDelta + ", mTimeStamper=" + (null == timeStamper ? "" : timeStamper.toString())
                + ", mSkipTimeArray=" + (null == skipTimes ? "" : skipTimes.toString()) + '}';
        }
    }

    /**
     * Changed only through setRecording, and separate from the abstract isRecording that
     * subclasses answer.
     */
    private boolean recording3 = false;
    private Handler mainHandler;

    /**
     * Bound to the main Looper, so posted work runs on the main thread whichever thread constructs
     * the recorder.
     */
    public MTVideoRecorder() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setRecording(boolean recording) {
        this.recording3 = recording;
    }

    protected boolean isRecording3() {
        return this.recording3;
    }

    protected void postToMainThread(Runnable runnable) {
        this.mainHandler.post(runnable);
    }

    /**
     * The delay is in milliseconds, widened to long for Handler.postDelayed.
     */
    protected void postToMainThreadDelayed(Runnable runnable, int time) {
        this.mainHandler.postDelayed(runnable, (long) time);
    }

    /**
     * Removes pending posts of that exact Runnable instance, so callers must keep the instance
     * they posted.
     */
    public void removeCallback(Runnable runnable) {
        this.mainHandler.removeCallbacks(runnable);
    }

    /**
     * Joins the directory and name with one separator, then creates the directory and an empty
     * file if they are missing. videoDir must not be null because it is used before the try. For
     * example, "out/" and "/clip.mp4" give "out/clip.mp4", while an empty or null name gives
     * "out/" followed by the current millisecond time and ".mp4". File-system errors are printed
     * and swallowed, so the path is returned even if nothing was created.
     */
    protected String buildOutputPath(String videoDir, String videoName) {
        String path;
        // lastIndexOf lands on the trailing separator itself, so exactly one is removed.
        if (videoDir.endsWith(File.separator)) {
            videoDir = videoDir.substring(0, videoDir.lastIndexOf(File.separator));
        }
        // Only a single leading separator is stripped.
        if (!TextUtils.isEmpty(videoName) && videoName.startsWith(File.separator)) {
            videoName = videoName.substring(1, videoName.length());
        }
        // A supplied name is used verbatim, with no extension added.
        if (TextUtils.isEmpty(videoName)) {
            path = videoDir + File.separator + System.currentTimeMillis() + ".mp4";
        } else {
            path = videoDir + File.separator + videoName;
        }
        try {
            File videoFile = new File(videoDir);
            if (!videoFile.exists()) {
                videoFile.mkdirs();
            }
            File outputFile = new File(path);
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public abstract void startRecord(RecordParams recordParams);

    public abstract void stopRecord();

    public abstract boolean isRecording();

    public abstract MTCamera.q getVideoSize();

    /**
     * One start and end pair; MTAudioProcessor.setSkipTimes divides both by 1000 before handing
     * them to AudioTempoUtils.
     */
    public static class SkipTimeValue {
        private float startTime;
        private float endTime;

        public SkipTimeValue(float startTime, float endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public float getStartTime() {
            return startTime;
        }

        public float getEndTime() {
            return endTime;
        }

        @Override
        public String toString() {
            return "SkipTimeValue{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    /**
     * Holds four curve coordinates in the order MTAudioProcessor.setTimeStamper takes and forwards
     * to setNolinearBezierParam; toString prints them in that order.
     */
    public static class TimeStamper {
        private float x1;
        private float y1;
        private float x2;
        private float y2;

        public TimeStamper(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public float getX1() {
            return x1;
        }

        public float getY1() {
            return y1;
        }

        public float getX2() {
            return x2;
        }

        public float getY2() {
            return y2;
        }

        @Override
        public String toString() {
            return "{x1:" + x1 + " y1:" + y1 + " x2:" + x2 + " y2:" + y2 + "}";
        }
    }
}
