/*
 * Cuts a time range out of a video with Android's MediaCodec and re-encodes it. saveVideo copies
 * the task's sizes, crop, watermarks and frame-rate settings into fields, then runs the cut on a
 * worker thread and waits for it to finish. That thread decodes the video track, starting from the
 * key frame at or before the start time, onto a renderer surface. Each in-range frame is redrawn
 * through a transform matrix with watermarks into CutMuxer, and in-range audio samples are written
 * directly. If the hardware path throws and no cancel is pending, the same task is rerun through a
 * software editor whose callbacks are forwarded; openFile must succeed before saveVideo because
 * the cut reads the fields it fills.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.opengl.Matrix;
import android.os.Environment;
import android.util.Log;

import com.renvozo.media.tools.editor.VideoFilterEdit;
import com.renvozo.media.tools.utils.KeyFremePtsExtractor;
import com.renvozo.media.tools.utils.debug.Logger;
import com.renvozo.utils.system.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * One cut at a time per instance: the opened file's metadata and the current task's geometry live
 * in fields that the worker thread reads, and running and stopRequested coordinate abort with the
 * worker's loop.
 */
@TargetApi(16)
class HardwareVideoCutter extends VideoCutter {

    private static final String TAG = "VideoEditorHardware";

    private static final File externalStorageDir = Environment.getExternalStorageDirectory();

    /**
     * Static, so shared by every instance. HardwareCutTask sets it to false after a successful
     * hardware cut and to true once the software editor has run; saveVideo reads it to decide
     * whether it sends the end or cancel callback itself.
     */
    private static boolean softwareFallback;

    /**
     * These three modes are copied from the task by saveVideo.
     */
    int encoderMode;
    int decoderMode;
    CutMuxer muxer;
    int sampleMode;

    // private variables
    private final int fillMode = 2;
    /**
     * Values compared with the inherited scaleMode. In cropMode the encoded size stays at the
     * source size and only the matrix scales the picture. In fillMode one output edge is set to
     * scaleBase.
     */
    private final int cropMode = 1;
    /**
     * Polled by the worker's decode loop and by the software fallback's watcher thread, so an
     * abort stops either path.
     */
    private boolean stopRequested = false;
    private boolean running = false;
    private String sourcePath;
    private int rotation = 0;
    /**
     * Coded size read from the file by openFile; getShowWidth and getShowHeight swap them for
     * rotated video.
     */
    private int width, height;
    /**
     * Base size for the output math: the task's output size when both of its dimensions are
     * positive, otherwise the source size.
     */
    private int srcWidth, srcHeight;

    /**
     * Static and set by the constructor; used to build the probe editor, the software fallback
     * editor and the muxer.
     */
    private static Context appContext;
    private double duration;
    private long videoDurationUs, audioDurationUs;

    /**
     * Stream start offset reported by the probe editor; only returned by getTimeOffset.
     */
    private long timeOffset = 0;

    //转码后视频输出参数
    private String outputPath;
    /**
     * Column-major 4x4 OpenGL matrix filled by computeTransform and passed to the renderer for
     * every frame.
     */
    private float[] transformMatrix = new float[16];
    /**
     * The crop size when either crop dimension is non-zero, otherwise the task's output size;
     * offsetX and offsetY give the crop origin.
     */
    private int outWidth, outHeight;
    private int offsetX, offsetY;
    /**
     * Static copy of the running task, so the software fallback in HardwareCutTask can replay the
     * same settings.
     */
    private static EditTask currentParams;

    private float frameRate = 0;

    /**
     * Bit masks: 1 stands for the audio track and 2 for the video track. trackMask records the
     * selected tracks and endedTracks the tracks that reached end of stream; input is finished
     * when the two are equal.
     */
    private int endedTracks = 0;
    private int trackMask = 0;
    /**
     * The task's scaleMinEdge. In fill mode it becomes the short output edge and the divisor of
     * the scale factors.
     */
    private int scaleBase;

    ArrayList<WatermarkRenderer> watermarks = new ArrayList<>(2);

    /**
     * The context is kept in a static field, so the last constructed instance's context is used by
     * all of them; the default bitrate is 4,000,000.
     */
    HardwareVideoCutter(Context context) {
        HardwareVideoCutter.appContext = context;
        setBitrate(4000000);
    }

    /**
     * Reads the metadata through a temporary VideoFilterEdit, copies it into fields, then closes
     * and resets that editor. The call fails when width, height or duration is zero, and
     * sourcePath is set only when it succeeds.
     */
    @Override
    protected boolean openFile(String path) {
        VideoCutter tempVideoFilterEdit = new VideoFilterEdit(appContext);
        if (!tempVideoFilterEdit.open(path)) {
            Logger.logError("Open file error!");
            return false;
        }

        this.rotation = tempVideoFilterEdit.getRotation();
        this.width = tempVideoFilterEdit.getVideoWidth();
        this.height = tempVideoFilterEdit.getVideoHeight();
        this.duration = tempVideoFilterEdit.getDuration();
        this.videoDurationUs = tempVideoFilterEdit.getVideoStreamDuration();
        this.audioDurationUs = tempVideoFilterEdit.getAudioStreamDuration();
        this.timeOffset = tempVideoFilterEdit.getStartOffset();
        this.frameRate = tempVideoFilterEdit.getFps();

        tempVideoFilterEdit.close();
        tempVideoFilterEdit.onReset();

        Logger.logDebug("Message : " + height + " : " + width + " : " + duration + " " + rotation);

        if (height == 0 || width == 0 || duration == 0) {
            return false;
        }

        this.sourcePath = path;

        return true;
    }

    @Override
    protected long getVideoStreamDuration() {
        return videoDurationUs;
    }

    @Override
    protected long getAudioStreamDuration() {
        return audioDurationUs;
    }

    @Override
    protected int getVideoWidth() {
        return this.width;
    }

    @Override
    protected int getVideoHeight() {
        return this.height;
    }

    @Override
    protected double getDuration() {
        return this.duration;
    }

    @Override
    protected int getRotation() {
        return this.rotation;
    }

    /**
     * For 90 or 270 degrees the edges swap: a 1920x1080 frame with rotation 90 shows 1080 wide and
     * 1920 high.
     */
    @Override
    protected int getShowWidth() {
        int displaywidth;
        if (rotation == 90 || rotation == 270) {
            displaywidth = height;
        } else {
            displaywidth = width;
        }
        return displaywidth;
    }

    protected long getTimeOffset() {
        return (timeOffset);
    }

    /**
     * Mirror of getShowWidth: rotation 90 or 270 returns the coded width.
     */
    @Override
    protected int getShowHeight() {
        int displaywidth;
        if (rotation == 90 || rotation == 270) {
            displaywidth = width;
        } else {
            displaywidth = height;
        }
        return displaywidth;
    }

    @Override
    protected void abort() {
        // A cancel request is ignored when no cut is running. saveVideo also clears the flag when a
        // cut starts.
        if (running) {
            stopRequested = true;
        }
    }

    protected boolean isIdle() {
        return !running;
    }

    /**
     * Returns true when the output file exists after the cut. On failure it throws
     * IllegalStateException unless a cancel was requested, in which case it returns false. onBegan
     * is sent before any work starts.
     */
    @Override
    protected boolean saveVideo(EditTask param) {
        boolean result = false;

        // A null task returns false at once, with no listener callbacks.
        if (param == null) {
            return false;
        }

        HardwareVideoCutter.currentParams = param;
        boolean isSuccess = false;

        watermarks.clear();

        try {
            //根据切割范围重新一下视频大小
            if (param.outHeight > 0 && param.outWidth > 0) {
                srcWidth = param.outWidth;
                srcHeight = param.outHeight;
            } else {
                srcWidth = getSourceWidth();
                srcHeight = getSourceHeight();
            }
            //根据切割设置决定是否缩放视频
            if (param.cropWidth != 0 || param.cropHeight != 0) {
                outWidth = param.cropWidth;
                outHeight = param.cropHeight;
            } else {
                outWidth = param.outWidth;
                outHeight = param.outHeight;
            }

            offsetX = param.cropX;
            offsetY = param.cropY;
            outputPath = param.outPath;

            if (getListener() != null) {
                getListener().onBegan(this);
            }

            running = true;
            stopRequested = false;

            Logger.logDebug("ready to add watermark");
            for (EditTask.WatermarkSpec spec : param.watermarks) {
                Logger.logError("originWatermarks x " + spec.x + "y" + spec.y);
                // timeBase and maxTime are static on WatermarkRenderer, so they hold the window of
                // the latest task that had watermarks.
                WatermarkRenderer watermarkRenderer = WatermarkRenderer.create(spec.bitmap, spec.x, spec.y, spec.width, spec.height,
                        spec.start, spec.duration);
                WatermarkRenderer.timeBase = param.startTime;
                WatermarkRenderer.maxTime = param.startTime + param.duration;
                watermarks.add(watermarkRenderer);
            }

            // End time in seconds. Start plus duration is used unless it passes the file duration
            // or is zero. Example with a 30 s file: start 5 and duration 10 give 15; start 25 and
            // duration 10 give 35, which falls back to 30; start 0 and duration 0 also give 30.
            double length = this.duration;
            boolean b1 = param.startTime + param.duration > this.duration;
            if (!b1 && param.startTime + param.duration != 0) {
                length = param.startTime + param.duration;
            }

            scaleMode = param.getMode();

            this.decoderMode = param.decoderMode;
            this.encoderMode = param.encoderMode;
            this.sampleMode = param.sampleMode;

            this.scaleBase = param.scaleMinEdge;

            // Half of one output frame period, in microseconds; transcodeFrames steps by twice
            // this. At 15 fps: 1000000 / 15 / 2 = 33333, and each step is 66666.
            if (param.getFrameRate() > 1) {
                this.targetFrameRate = param.getFrameRate();
                this.frameIntervalUs = (long) ((1000000f / targetFrameRate) / 2);
            }
            if (param.getRotation() > 0) {
                rotationOverride = param.getRotation();
            }

            // Blocks until the worker thread ends and rethrows any error the worker stored.
            HardwareCutTask.runCodecTest(this, this.outputPath, param.startTime, length);

            // Success is judged only by whether the output file exists; runHardwareCut deletes any
            // older file first.
            isSuccess = new File(this.outputPath).exists();
            // When the software editor ran, its own callbacks have already been forwarded by
            // HardwareCutTask, so none are sent here.
            if (!softwareFallback && getListener() != null) {
                if (stopRequested) {
                    getListener().onCanceled(HardwareVideoCutter.this);
                } else {
                    getListener().onEnded(HardwareVideoCutter.this);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            // running is cleared before the possible throw, so a later abort is a no-op and isIdle
            // reports true.
            running = false;
            if (!isSuccess && !stopRequested) {
                throw new IllegalStateException("Do cut video fail!");
            }
        }

        result = isSuccess;
        return result;
    }

    @Override
    protected Bitmap getFrame(float pos) {
        throw new RuntimeException("Hardware video get video frame not support, Try software FFmpeg get video frame version");
    }

    @Override
    protected float getFrameRate() {
        return frameRate;
    }

    /**
     * Decode and cut video!
     */
    private void runHardwareCut(String outPath, double startSec, double endSec) {
        // Runs on the HardwareCutTask thread. It computes the output size and matrix, selects both
        // tracks from the key frame before startSec, reads their formats, deletes any old output,
        // and creates the muxer and a surface-backed decoder for transcodeFrames. It releases the
        // decoder, renderer and extractor; the muxer is left for HardwareCutTask.run to drain and
        // finish.
        MediaCodec decoder = null;
        FrameRenderer frameRender = null;
        TrackExtractor extractor = null;

        // outSize receives width, height and bitrate. srcTrackIndex holds the video index in slot
        // 0 and the audio index in slot 1, with -1 for a missing track.
        int[] outSize = new int[3];
        int[] srcTrackIndex = new int[2];
        srcTrackIndex[0] = srcTrackIndex[1] = -1;

        // Must run first: it also fills transformMatrix, which every rendered frame uses.
        computeOutputSize(outSize);

        SampleBuffer tempInfo = new SampleBuffer(0);
        SampleHolder sampleHolder = new SampleHolder();

        // Decoding starts at the last key frame at or before the start time, in microseconds. With
        // key frames [0, 2000000, 4000000], a start of 3 s (3000000) lies in [2000000, 4000000)
        // and becomes 2000000. A start of 5 s is past the last key frame and becomes 4000000. With
        // no list the start time itself is used.
        long[] frameList = KeyFremePtsExtractor.getKeyFremePtsTimeList(sourcePath);
        long currentKeyFrameData = (long) (startSec * 1000000L);
        if (frameList != null) {
            if (frameList.length == 1) {
                currentKeyFrameData = frameList[0];
            } else {
                if (currentKeyFrameData < frameList[frameList.length - 1]) {
                    for (int i = 1; i < frameList.length; i++) {
                        long startData = frameList[i - 1];
                        long endData = frameList[i];
                        if (currentKeyFrameData >= startData && currentKeyFrameData < endData) {
                            currentKeyFrameData = startData;
                            break;
                        }
                    }
                } else {
                    currentKeyFrameData = frameList[frameList.length - 1];
                }
            }
        }
        // Only a size with both edges zero is rejected here.
        if (outSize[0] == 0 && outSize[1] == 0) {
            throw new IllegalStateException("Output video size is zero.! please check input !!");
        }

        int saveWidth = outSize[0];
        int saveHeight = outSize[1];
        int saveBitrate = outSize[2];

        try {
            File inputFile = new File(sourcePath);
            // A missing or unreadable file raises FileNotFoundException, which the catch below
            // turns into IllegalStateException.
            if (!inputFile.canRead()) {
                throw new FileNotFoundException("Unable to read " + inputFile);
            }
            extractor = new TrackExtractor(new FileDataSource(sourcePath, null), 2);

            if (extractor.isReady()) {
                int trackCount = extractor.getTrackCount();
                int remainingTracks = 2;
                // Each video or audio track found is selected and counts against a limit of two. A
                // later track of the same kind overwrites the stored index.
                for (int trackIndex = 0; trackIndex < trackCount && remainingTracks != 0; trackIndex++) {
                    TrackFormat format = extractor.getTrackFormat(trackIndex);
                    if (format.mimeType.startsWith("video/")) {
                        extractor.selectTrack(trackIndex, currentKeyFrameData);
                        srcTrackIndex[0] = trackIndex;
                        trackMask |= 2;
                        remainingTracks--;
                    } else if (format.mimeType.startsWith("audio/")) {
                        extractor.selectTrack(trackIndex, currentKeyFrameData);
                        srcTrackIndex[1] = trackIndex;
                        remainingTracks--;
                        trackMask |= 1;
                        // These audio types throw. The exception reaches HardwareCutTask.run,
                        // which then switches to the software editor.
                        if (format.mimeType.compareToIgnoreCase("audio/mpeg") == 0
                                || format.mimeType.compareToIgnoreCase("audio/3gpp") == 0
                                || format.mimeType.compareToIgnoreCase("audio/amr-wb") == 0) {
                            throw new IllegalStateException("Unknown mime type 'audio/mpeg, 3gpp ,amr-wb Software encode replace Mediacodec!");
                        }
                    }
                }
            } else {
                throw new IllegalStateException("Input file sample source prepare fail!");
            }

            SampleFormat videoOutputFormat = null;
            if (srcTrackIndex[0] >= 0) {
                // Samples are read until the format record arrives or the track ends. That format
                // supplies the decoder's MIME type and configuration.
                while (true) {
                    int readState;
                    readState = extractor.readSample(srcTrackIndex[0], currentKeyFrameData, sampleHolder, tempInfo, false);
                    if (readState == -4) { // format read
                        videoOutputFormat = sampleHolder.format;
                    } else if (readState == -1) { // end of stream
                        Log.d(TAG, "video track cannot found");
                        break;
                    }
                    if (videoOutputFormat != null) {
                        break;
                    }
                }
            }

            SampleFormat audioOutputFormat = null;
            if (srcTrackIndex[1] >= 0) {
                // The audio format, if found, is passed to the muxer and added as its first track,
                // ahead of any video.
                while (true) {
                    int readState;
                    readState = extractor.readSample(srcTrackIndex[1], currentKeyFrameData, sampleHolder, tempInfo, false);
                    if (readState == -4) { // format read
                        audioOutputFormat = sampleHolder.format;
                    } else if (readState == -1) { // end of stream
                        Log.d(TAG, "Audio track cannot found");
                        break;
                    }
                    if (audioOutputFormat != null) {
                        break;
                    }
                }
            }

            File outputFile = new File(outPath);
            // Any old output is deleted first, because saveVideo judges success by whether the
            // output file exists.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            //开始对 MediaCodec 以及对应封装器编码器
            {
                // Local target rate: the task's rate when set, otherwise the source rate; it is
                // given to the muxer as an int.
                double targetFrameRate = this.targetFrameRate > 0.0 ? this.targetFrameRate : frameRate;
                muxer = new CutMuxer(appContext, saveWidth, saveHeight, (int) this.getBitrate(), outputFile, saveBitrate, (int) targetFrameRate,
                        audioOutputFormat);
                Log.e(TAG, "saveWidth " + saveWidth + " saveHeight " + saveHeight + " outbitrate " + this.getBitrate() +
                        " audioFormat " + audioOutputFormat);
                if (audioOutputFormat != null) {
                    muxer.addTrack(audioOutputFormat.getMediaFormat());
                }
                // The decoder renders onto the FrameRenderer surface instead of returning byte
                // buffers, so frames are redrawn through GL with the matrix and watermarks.
                frameRender = new FrameRenderer(saveWidth, saveHeight, this);
                decoder = MediaCodec.createDecoderByType(videoOutputFormat.mime);
                decoder.configure(videoOutputFormat.getMediaFormat(), frameRender.getSurface(), null, 0);
                decoder.start();
                transcodeFrames(extractor, srcTrackIndex, decoder, frameRender, startSec, endSec);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("ffCodec start fail!");
        } finally {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (frameRender != null) {
                frameRender.release();
            }
            if (extractor != null) {
                extractor.release();
                extractor.release();
            }
        }
    }

    /**
     * Rotates about the z axis by the given number of degrees.
     */
    private void rotateMatrix(float[] transformMatrix, int videoRotation) {
        Matrix.rotateM(transformMatrix, 0, videoRotation, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Fills transformMatrix for the renderer. With no crop it scales (and for 90 or 270 degrees
     * rotates) according to scaleMode. With a crop it maps the crop rectangle, adjusted for
     * rotation, onto the whole output. A zero target size leaves the identity matrix.
     */
    private void computeTransform(int targetWidth, int targetHeight, float[] transformMatrix, int videoRotation) {
        // The no-crop case needs a zero crop origin and a crop size equal to the source size.
        if (offsetX == 0 && offsetY == 0 && outWidth == getSourceWidth() && outHeight == getSourceHeight()) {
            // no cropping: only scale and rotate
            int appliedRotation;
            if (transformMatrix != null) {
                Matrix.setIdentityM(transformMatrix, 0);
                //根据是否缩放视频流来决定最后传递的数值量
                if (scaleMode == cropMode) {
                    // 源视频是否需要置换xy坐标
                    if (SystemUtils.ignoreVideoRotation) {
                        appliedRotation = 0;
                    } else {
                        appliedRotation = videoRotation;
                    }
                    // With no rotation the axes scale by target/source. For 90 or 270 the matrix
                    // is first rotated back, then scaled with the ratios swapped, and the rotation
                    // is reapplied at the end.
                    if (appliedRotation != 90 && appliedRotation != 270) {
                        Matrix.scaleM(transformMatrix, 0, (float) targetWidth / srcWidth, (float) targetHeight / srcHeight, 1.0f);
                    } else {
                        rotateMatrix(transformMatrix, -appliedRotation);
                        Matrix.scaleM(transformMatrix, 0, (float) targetHeight / srcHeight, (float) targetWidth / srcWidth, 1.0f);
                    }
                } else if (scaleMode == fillMode) {
                    // 源视频是否需要置换xy坐标
                    if (SystemUtils.ignoreVideoRotation) {
                        appliedRotation = 0;
                    } else {
                        appliedRotation = videoRotation;
                    }
                    if (appliedRotation != 90 && appliedRotation != 270) {
                        // Fill mode scales both axes by the same factor, the target edge over
                        // scaleBase. For example, a target of 1280x720 with scaleBase 720 matches
                        // on height and gives 720 / 720 = 1.
                        if (targetHeight != scaleBase) {
                            //宽度缩放
                            Matrix.scaleM(transformMatrix, 0, targetWidth * 1.0f / scaleBase, targetWidth * 1.0f / scaleBase, 1.0f);
                        } else {
                            //高度缩放
                            Matrix.scaleM(transformMatrix, 0, targetHeight * 1.0f / scaleBase, targetHeight * 1.0f / scaleBase, 1.0f);
                        }
                    } else {
                        rotateMatrix(transformMatrix, -appliedRotation);
                        if (targetHeight == scaleBase) {
                            //高度缩放
                            Matrix.scaleM(transformMatrix, 0, targetHeight * 1.0f / scaleBase, targetHeight * 1.0f / scaleBase, 1.0f);
                        } else {
                            Matrix.scaleM(transformMatrix, 0, targetWidth * 1.0f / scaleBase, targetWidth * 1.0f / scaleBase, 1.0f);
                        }
                    }
                } else {
                    appliedRotation = videoRotation;
                }
            } else {
                appliedRotation = videoRotation;
            }

            // Turns back the earlier negative rotation for 90 or 270. In modes other than crop and
            // fill this rotation is the only transform applied.
            if (appliedRotation == 90 || appliedRotation == 270) {
                rotateMatrix(transformMatrix, videoRotation);
            }
            return;
        }

        if (targetWidth != 0 && targetHeight != 0 && transformMatrix != null) {
            float cutWidth = targetWidth;
            float cutHeight = targetHeight;
            float xScaleRatio;
            float yScaleRatio;

            // True when the target is wider in aspect than the crop region.
            boolean bCropVideo = cutWidth * 1.0f / cutHeight > outWidth * 1.0f / outHeight;
            if (bCropVideo) {
                int croppedWidth = outWidth * targetHeight / outHeight;
                yScaleRatio = cutHeight / outHeight;
                xScaleRatio = yScaleRatio;
            } else {
                float croppedHeight = outHeight * targetWidth / outWidth;
                xScaleRatio = cutWidth / outWidth * (getSourceWidth() / outWidth);
                yScaleRatio = croppedHeight / outHeight * (getSourceHeight() / outHeight);
            }

            float xPos = 0;
            float yPos = 0;
            int saveWidth = 0;
            int saveHeight = 0;
            int sourceWidth = 0;
            int sourceHeight = 0;
            if (SystemUtils.ignoreVideoRotation) {
                xPos = offsetX;
                yPos = offsetY;
                saveWidth = outWidth;
                saveHeight = outHeight;
                sourceWidth = getSourceWidth();
                sourceHeight = getSourceHeight();
            } else {
                // Maps the crop origin into the decoded frame's own axes. For rotation 90 with a
                // source width of 1920, crop x 100 and crop width 800, yPos is 1920 - 800 - 100 =
                // 1020 and the crop's edges swap.
                if (videoRotation == 90) {
                    saveWidth = outHeight;
                    saveHeight = outWidth;
                    xPos = offsetY;
                    yPos = getSourceWidth() - outWidth - offsetX;
                    sourceWidth = getSourceHeight();
                    sourceHeight = getSourceWidth();
                } else if (videoRotation == 180) {
                    saveWidth = outWidth;
                    saveHeight = outHeight;
                    xPos = getSourceWidth() - offsetX - outWidth;
                    yPos = getSourceHeight() - offsetY - outHeight;
                    sourceWidth = getSourceWidth();
                    sourceHeight = getSourceHeight();
                } else if (videoRotation == 270) {
                    saveWidth = outHeight;
                    saveHeight = outWidth;
                    xPos = getSourceHeight() - outHeight - offsetY;
                    yPos = offsetX;
                    sourceWidth = getSourceHeight();
                    sourceHeight = getSourceWidth();
                } else {
                    saveWidth = outWidth;
                    saveHeight = outHeight;
                    xPos = offsetX;
                    yPos = offsetY;
                    sourceWidth = getSourceWidth();
                    sourceHeight = getSourceHeight();
                }
            }

            //根据是否缩放视频流来决定最后传递的数值量
            if (scaleMode == cropMode) {
                if (SystemUtils.ignoreVideoRotation) {
                    videoRotation = 0;
                }
                if (videoRotation != 90 && videoRotation != 270) {
                    Matrix.scaleM(transformMatrix, 0, xScaleRatio / srcWidth, yScaleRatio / srcHeight, 1.0f);
                } else {
                    Matrix.scaleM(transformMatrix, 0, yScaleRatio / srcHeight, xScaleRatio / srcWidth, 1.0f);
                }
            } else if (scaleMode == fillMode) {
                if (SystemUtils.ignoreVideoRotation) {
                    videoRotation = 0;
                }
                if (videoRotation != 90 && videoRotation != 270) {
                    if (targetHeight == scaleBase) {
                        Matrix.scaleM(transformMatrix, 0, xScaleRatio / scaleBase, xScaleRatio / scaleBase, 1.0f);
                    } else {
                        Matrix.scaleM(transformMatrix, 0, yScaleRatio / scaleBase, yScaleRatio / scaleBase, 1.0f);
                    }
                } else if (targetHeight == scaleBase) {
                    Matrix.scaleM(transformMatrix, 0, yScaleRatio / scaleBase, yScaleRatio / scaleBase, 1.0f);
                } else {
                    Matrix.scaleM(transformMatrix, 0, xScaleRatio / scaleBase, xScaleRatio / scaleBase, 1.0f);
                }
            } else {
                Log.i(TAG, "normal model");
            }

            // Converts the crop rectangle to normalized device coordinates from -1 to 1, flipping
            // y. With source width 1920, xPos 480 and width 960: xStart = 2 * 0.25 - 1 = -0.5 and
            // xEnd = 2 * 0.75 - 1 = 0.5.
            float xStart = 2.0f * (xPos / sourceWidth) - 1.0f;
            float xEnd = 2.0f * ((xPos + (saveWidth)) / sourceWidth) - 1.0f;
            float yStart = -(2.0f * (yPos / sourceHeight) - 1.0f);
            float yEnd = -(2.0f * ((saveHeight + yPos) / sourceHeight) - 1.0f);

            // Half-extent and negated centre of the crop. In the example above scaleX is 0.5 and
            // transX is 0.
            float scaleX = (xEnd - xStart) / 2.0f;
            float scaleY = (yStart - yEnd) / 2.0f;
            float transX = -((xStart + xEnd) / 2.0f);
            float transY = -((yEnd + yStart) / 2.0f);
            // The matrix is rebuilt from identity, so the crop result is scale times translate. A
            // point p maps to (p + t) / s, which takes the crop's centre to 0 and its edges to -1
            // and 1.
            Matrix.setIdentityM(transformMatrix, 0);

            //Trim
            float[] crop = new float[16];
            float[] ratios = new float[16];
            Matrix.setIdentityM(crop, 0);
            Matrix.setIdentityM(ratios, 0);
            Matrix.translateM(crop, 0, transX, transY, 0.0f);
            Matrix.scaleM(ratios, 0, 1.0f / scaleX, 1.0f / scaleY, 1.0f);
            Matrix.multiplyMM(transformMatrix, 0, ratios, 0, crop, 0);
            return;
        }

        // Reached only when a target edge is zero; identity leaves frames undistorted.
        if (transformMatrix != null) {
            Matrix.setIdentityM(transformMatrix, 0);
        }
    }

    /**
     * Writes width, height and bitrate into size[0..2] and computes transformMatrix on the way.
     * Crop mode keeps the aspect of the output: a 1920x1080 source with 1080x1080 output has a
     * ratio of 1.778, which is above 1, so the width is cut to 1080. Fill mode puts scaleBase on
     * the short edge: 1920x1080 with scaleBase 720 gives 720 high and 720 / 1080 * 1920 = 1280
     * wide.
     */
    private void computeOutputSize(int[] size) {
        float originRatio = rotationOverride == 90 || rotationOverride == 270 ? srcHeight * 1.0f / srcWidth : srcWidth * 1.0f / srcHeight;
        int saveWidth = srcWidth;
        int saveHeight = srcHeight;
        float userRatio = outWidth * 1.0f / outHeight;
        if (scaleMode == cropMode) {
            if (originRatio > userRatio) {
                //裁剪宽度
                saveHeight = srcHeight;
                saveWidth = (int) (saveHeight * userRatio + 0.5f);
            } else {
                //裁剪高度
                saveWidth = srcWidth;
                saveHeight = (int) ((saveWidth / userRatio) + 0.5f);
            }

        } else if (scaleMode == fillMode) {
            if (outWidth > outHeight) {
                saveHeight = scaleBase;
                //由于是填充形式，宽度要进行填充
                saveWidth = (int) (scaleBase * 1.0f / outHeight * outWidth + 0.5f);
            } else {
                saveHeight = outHeight;
                saveWidth = outWidth;
                saveWidth = scaleBase;
                saveHeight = (int) (scaleBase * 1.0f / outWidth * outHeight + 0.5f);
            }
        }

        Log.i(TAG, "mVideoRotation " + rotation);
        computeTransform(saveWidth, saveHeight, transformMatrix, rotation);

        // In crop mode the size computed above only feeds computeTransform; the encoder keeps the
        // source size.
        if (1 == scaleMode) {
            saveWidth = srcWidth;
            saveHeight = srcHeight;
        }

        // Both edges are rounded up to a multiple of 16: 1080 becomes 1088, while 1280 and 720
        // stay the same. The bitrate slot is always 0.
        saveWidth = ((saveWidth + 15) / 16) * 16;
        saveHeight = ((saveHeight + 15) / 16) * 16;
        int saveBitrate = 0;

        size[0] = saveWidth;
        size[1] = saveHeight;
        size[2] = saveBitrate;
    }

    /**
     * Each loop pass reads one audio sample, feeds at most one video sample to the decoder and
     * takes at most one decoded frame, all without blocking. The loop ends on decoder end of
     * stream, on a frame past endSec, or when a stop is requested.
     */
    void transcodeFrames(TrackExtractor source, int[] srcTrackIndex, MediaCodec decoder, FrameRenderer frameRender, double startSec, double endSec) {
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        MediaCodec.BufferInfo outInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo tempInfo = new MediaCodec.BufferInfo();

        // Holds in-range audio samples until muxer.isStarted() reports true; they are written in
        // order before the next live sample.
        ArrayList<SampleBuffer> audioSamples = new ArrayList<>(10);

        long currentKeyFrameData = (long) (startSec * 1000000);
        SampleBuffer tempInfo2 = new SampleBuffer(2);
        tempInfo2.allocate(2 * 1024);
        SampleBuffer decodeBuffer = new SampleBuffer(0);

        WatermarkRenderer[] watermarkRenderers = new WatermarkRenderer[watermarks.size()];
        watermarks.toArray(watermarkRenderers);

        // Frames at or before lastPtsUs are dropped when the frame rate is reduced; the count
        // starts at the start time.
        this.lastPtsUs = currentKeyFrameData;
        double progressV = 0.0, progressA = 0.0;
        int frameCount = 0;
        boolean inputDone = false;
        boolean decodeFinished = false;
        int inputChunk = -1;
        long timeConsumed = 0;
        long decoderInputPtsUs = 0;
        boolean needWriteAudioSample = false;
        int tempState;

        while (!decodeFinished && !stopRequested) {
            tempState = source.readSample(srcTrackIndex[1], currentKeyFrameData, null, tempInfo2, false);

            if (-3 == tempState) { // sample read
                double audioProgress = tempInfo2.timeUs / 1000000.0;
                progressA = audioProgress / endSec;
                // Only samples from startSec to endSec are kept, and their timestamps are written
                // unchanged.
                if (audioProgress >= startSec && audioProgress <= endSec) {
                    if (muxer.isStarted()) {
                        for (SampleBuffer temp : audioSamples) {
                            tempInfo.offset = 0;
                            tempInfo.size = temp.size;
                            tempInfo.flags = temp.flags;
                            tempInfo.presentationTimeUs = temp.timeUs;
                            muxer.writeSample(temp.buffer, tempInfo);
                        }

                        if (audioSamples.size() > 0) {
                            audioSamples.clear();
                        }

                        tempInfo.offset = 0;
                        tempInfo.size = tempInfo2.size;
                        tempInfo.flags = tempInfo2.flags;
                        tempInfo.presentationTimeUs = tempInfo2.timeUs;

                        muxer.writeSample(tempInfo2.buffer, tempInfo);
                        tempInfo2.buffer.clear();
                        needWriteAudioSample = true;
                    } else {
                        // The list keeps this object, so a fresh 2 KiB buffer is allocated for the
                        // next read.
                        audioSamples.add(tempInfo2);
                        tempInfo2 = new SampleBuffer(2);
                        tempInfo2.allocate(2 * 1024);
                    }
                } else {
                    tempInfo2.buffer.clear();
                }
            } else if (-1 == tempState) { // end of stream
                // Once every selected track has ended, the cut is rejected when the last written
                // audio timestamp is under 10% of the audio duration. Example: a 60 s track gives
                // a threshold of 6000000 us, so a last timestamp of 5 s throws.
                endedTracks |= 1;
                Log.e(TAG, "Read Audio end");
                if (endedTracks == trackMask) {
                    if (0.1 * audioDurationUs > tempInfo.presentationTimeUs) {
                        Log.e(TAG, "audio  IllegalStateException, progress v: " + progressV + " a:" + progressA);
                        throw new IllegalStateException("Illegal file!");
                    }
                    inputDone = true;
                }
            }

            // An input buffer is held across passes until a video sample fills it, so a new one is
            // requested only when none is held.
            if (inputChunk < 0 && !inputDone) {
                inputChunk = decoder.dequeueInputBuffer(0L);
                if (inputChunk >= 0) {
                    decodeBuffer.buffer = decoderInputBuffers[inputChunk];
                    decodeBuffer.buffer.clear();
                }
            }
            if (inputChunk >= 0) {
                tempState = source.readSample(srcTrackIndex[0], currentKeyFrameData, null, decodeBuffer, false);
                if (-3 == tempState) { // sample read
                    if (!inputDone) {
                        // The extractor advances the buffer position as it writes, so the position
                        // is the sample size.
                        final int sampleSize = decodeBuffer.buffer.position();
                        decoderInputPtsUs = decodeBuffer.timeUs;
                        final int flags = 0;
                        decoder.queueInputBuffer(inputChunk, 0, sampleSize, decoderInputPtsUs, flags);
                        progressV = decoderInputPtsUs / (endSec * 1000000);
                        inputChunk = -1;
                    }
                } else if (-1 == tempState) { // end of stream
                    endedTracks |= 2;
                    // End of stream is sent when all tracks ended, or when both the last video
                    // input and the last audio timestamp passed 90% of their durations; otherwise
                    // the held buffer is retried on the next pass.
                    if (endedTracks == trackMask || ((decoderInputPtsUs > videoDurationUs * 0.9) && (tempInfo.presentationTimeUs > audioDurationUs * 0.9))) {
                        Log.e(TAG, "video  stopContral " + (endedTracks == trackMask));
                        decoder.queueInputBuffer(inputChunk, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                        inputChunk = -1;
                    }
                }
            }

            if (!decodeFinished) {
                int outputBufferIndex = decoder.dequeueOutputBuffer(outInfo, 0);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us, since we're using Surface
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    decoder.getOutputFormat();
                } else if (outputBufferIndex < 0) {
                    debugLog("unexpected result from decoder.dequeueOutputBuffer: " + outputBufferIndex);
                } else { // outputBufferIndex >= 0
                    if ((outInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        decodeFinished = true;
                        continue;
                    }
                    int tmpFlag = outInfo.flags;
                    boolean doRender = (outInfo.size != 0);
                    // With this test a frame is rendered when it has data or a non-negative
                    // timestamp.
                    if (!doRender && outInfo.size == 0 && outInfo.presentationTimeUs >= 0) {
                        doRender = true;
                    }
                    final long timestamp = System.nanoTime();
                    // Releasing with render true sends the frame to the surface; awaitNewFrame
                    // waits for it before it is drawn.
                    decoder.releaseOutputBuffer(outputBufferIndex, doRender);

                    if (doRender) {
                        frameRender.awaitNewFrame();

                        double audioProgress = outInfo.presentationTimeUs / 1000000.0;
                        double allTime = endSec - startSec;

                        if (audioProgress >= startSec && audioProgress <= endSec) {
                            // Frame-rate reduction. At 30 fps in and 15 out the step is 66666:
                            // with start 0, the frame at 0 is dropped, the frame at 33333 is kept
                            // and restamped 66666, the frame at 66666 is dropped, and the frame at
                            // 100000 is kept as 133332.
                            if (this.targetFrameRate > 0.0f && this.targetFrameRate < frameRate) {
                                if (outInfo.presentationTimeUs <= lastPtsUs) {
                                    Log.i(TAG, "Drop frame");
                                    muxer.drain(false);
                                    continue;
                                }

                                lastPtsUs += frameIntervalUs * 2;
                                outInfo.presentationTimeUs = lastPtsUs;
                            }

                            // Draws with the matrix and watermarks at the kept timestamp; the
                            // first argument is whether muxer.getVideoState() equals 1.
                            frameRender.renderFrame(muxer.getVideoState() == 1, outInfo.presentationTimeUs, transformMatrix,
                                    watermarkRenderers);
                            muxer.drain(false);

                            long nowTimestamp = System.nanoTime();
                            timeConsumed += (nowTimestamp - timestamp);
                            ++frameCount;

                            //progress listener
                            if (getListener() != null) {
                                // Reports seconds elapsed since startSec against the total window
                                // length.
                                getListener().onProgress(this, ((audioProgress - startSec)), allTime);
                            }

                        } else if (audioProgress > endSec) {
                            decodeFinished = true;
                        }
                    }
                }
            }
        }

        // If an audio track exists but no sample was written directly, one 325-byte sample from
        // tempInfo2's buffer is written at the start time, flagged as a key frame.
        if (!needWriteAudioSample && srcTrackIndex[1] >= 0) {
            tempInfo.offset = 0;
            tempInfo2.size = 325;

            tempInfo.size = tempInfo2.size;
            tempInfo2.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;

            tempInfo.flags = tempInfo2.flags;
            tempInfo.presentationTimeUs = currentKeyFrameData;
            muxer.writeSample(tempInfo2.buffer, tempInfo);
            tempInfo2.buffer.clear();
        }

        // Watermark renderers are released on the worker thread that drew them.
        for (int i = 0; i < watermarkRenderers.length; i++) {
            WatermarkRenderer item = watermarkRenderers[i];
            if (item != null) {
                item.release();
            }
        }
        // Average time per frame in microseconds, measured from releasing the decoder output to
        // the muxer drain.
        if (frameCount > 0) {
            Log.e(TAG, "Saving " + frameCount + " frames took " + (timeConsumed / frameCount / 1000) + " us per frame");
        }
    }

    private static void debugLog(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void release() {

    }

    @Override
    public void onReset() {

    }



    /**
     * Worker for saveVideo. It runs the hardware cut; on a failure that is not a cancel it reruns
     * currentParams with VideoFilterEdit and forwards that editor's callbacks to the owner's
     * listener. An error is stored only when the fallback failed or was skipped.
     */
    static class HardwareCutTask implements VideoCutter.CutListener, Runnable {
        private Throwable error;
        private String outputPath;
        private double startSec;
        private double endSec;
        VideoCutter videoFilterEdit = null;
        private HardwareVideoCutter owner;

        private HardwareCutTask(HardwareVideoCutter owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            boolean isSuccess = false;
            try {
                // Cleared so the catch block sees only a muxer created by this run.
                owner.muxer = null;
                if (owner.forceSoftwareFallback) {
                    throw new Throwable("TEST: Hardware to software");
                }
                owner.runHardwareCut(outputPath, startSec, endSec);
                // A cancelled cut skips the final drain but still finishes the muxer.
                if (!owner.stopRequested) {
                    owner.muxer.drain(true);
                }
                owner.muxer.finish();
                softwareFallback = false;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // The failed muxer is finished, ignoring its errors, before the software editor
                // writes to the same output path.
                if (owner.muxer != null) {
                    try {
                        owner.muxer.finish();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    owner.muxer = null;
                }
                Log.e(TAG, "Hardware encoder fail! Try to encode with FFmpeg!");
                // On cancel no fallback runs; isSuccess stays false, so the partial file is
                // deleted and saveVideo returns false.
                if (!owner.stopRequested) {
                    videoFilterEdit = new VideoFilterEdit(appContext);

                    videoFilterEdit.setCutListener(this);
                    boolean isOpened = videoFilterEdit.open(owner.sourcePath);

                    // A one-element array lets this method stop the watcher thread, because
                    // captured locals cannot be reassigned.
                    final boolean[] mIsPlaying = {true};
                    // Polls every 30 ms and cancels the software editor if abort is requested; it
                    // exits once mIsPlaying is cleared or the thread is interrupted.
                    Thread progressThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            while (!owner.stopRequested && !Thread.interrupted() && mIsPlaying[0]) {
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (owner.stopRequested) {
                                try {
                                    videoFilterEdit.cancel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    if (isOpened) {
                        progressThread.start();
                        // Runs synchronously on this worker thread; the software editor's
                        // callbacks arrive through this task's CutListener methods.
                        isSuccess = videoFilterEdit.saveVideo(currentParams);
                        if (!isSuccess) {
                            Logger.logError("VideoEditorAny cut fail! Please check media file format!");
                        }
                        // softwareFallback is set once the software editor has run, whatever its
                        // result. It stops saveVideo from sending a second finish or cancel
                        // callback.
                        softwareFallback = true;
                    } else {
                        isSuccess = false;
                    }

                    mIsPlaying[0] = false;
                    progressThread.interrupt();
                    if (isOpened) {
                        videoFilterEdit.close();
                    }

                }

                // A failed run deletes any partial output and stores the error for runCodecTest to
                // rethrow.
                if (!isSuccess) {
                    File outputFile = new File(outputPath);
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    error = throwable;
                }
            }
        }

        /**
         * Starts the task on a thread named "codec test" and joins it, so saveVideo blocks until
         * the cut and any fallback end.
         */
        public static void runCodecTest(HardwareVideoCutter owner, String outPath, double startSec, double endSec)
                throws Throwable {
            HardwareCutTask codecTest = new HardwareCutTask(owner);
            codecTest.outputPath = outPath;
            codecTest.startSec = startSec;
            codecTest.endSec = endSec;
            Thread thread = new Thread(codecTest, "codec test");
            thread.start();
            thread.join();
            if (codecTest.error != null) {
                throw codecTest.error;
            }
        }

        @Override
        public void onBegan(VideoCutter videoCut) {
            if (owner.getListener() != null) {
                owner.getListener().onBegan(owner);
            }
        }

        @Override
        public void onProgress(VideoCutter videoCut, double lastTime, double allTime) {
            if (owner.getListener() != null) {
                // Progress is capped at the total; 12.3 s reported against 12.0 s is passed on as
                // 12.0.
                double currentTime = (lastTime > allTime) ? allTime : lastTime;
                owner.getListener().onProgress(owner, currentTime, allTime);
            }
        }

        /**
         * Forwards the end to the owner's listener, then resets the software editor if it was
         * created.
         */
        @Override
        public void onEnded(VideoCutter videoCut) {
            if (owner.getListener() != null) {
                owner.getListener().onEnded(owner);
            }
            if (videoFilterEdit != null) {
                videoFilterEdit.onReset();
            }
        }

        /**
         * Same forwarding as onEnded, for a cancel.
         */
        @Override
        public void onCanceled(VideoCutter videoCut) {
            if (owner.getListener() != null) {
                owner.getListener().onCanceled(owner);
            }
            if (videoFilterEdit != null) {
                videoFilterEdit.onReset();
            }
        }
    }
}
