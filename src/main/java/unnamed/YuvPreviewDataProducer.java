/*
 * Receives YUV camera frames of width×height×3/2 bytes on one thread and processes them on a
 * render thread, rotating buffers so a frame being processed is never written. setSize allocates
 * four equal buffers. feedFrame copies into the write buffer and signals. startRender waits for
 * that signal, swaps the buffer out, optionally converts it to RGBA and runs the CameraSource
 * processing. getRenderInfo then takes the stored result once. flush and stopRender wake any
 * waiter so the loop can exit.
 */
package unnamed;

import android.os.Handler;

import java.nio.ByteBuffer;

public class YuvPreviewDataProducer implements RenderEngineApi {
    private Profiler mProfiler;
    /**
     * Monitor guarding mWriteFrame and mFrameAvailable between feedFrame and startRender.
     */
    private final Object mFrameSync;
    private int mViewportWidth;
    private int mViewportHeight;
    private byte[] mRgbBuffer;
    private byte[] mYuvTempBuffer;
    private boolean mIsCapturingRgba;
    private PreviewProcessing.CameraSource mEglPreviewCallback;
    private PreviewProcessing.DataCallback mCapturedFrame;
    private Size2 mSrcSize;
    private volatile boolean mIsStop;
    private boolean mIsCameraInverted;
    /**
     * Display rotation of the previous frame; startRender compares it with the camera orientation
     * to choose the RGBA rotation and flips.
     */
    private int mPrevRotation;
    private int mCameraOrientation;
    private int previewWidth;
    private int previewHeight;
    private FrameListener mFrameNotify;
    /**
     * Set by feedFrame and cleared by startRender once the frame has been swapped out.
     */
    private volatile boolean mFrameAvailable;
    /**
     * Four rotating buffers, all of setSize's length. feedFrame fills mWriteFrame and startRender
     * processes mFrameForSharp. mPendingFrame holds the last processed frame, and mBackFrame
     * receives it when getRenderInfo takes the result.
     */
    private byte[] mPendingFrame;
    private byte[] mBackFrame;
    private volatile byte[] mFrameForSharp;
    private volatile byte[] mWriteFrame;
    /**
     * Latest processing result, which getRenderInfo consumes and clears. A newer frame overwrites
     * a result that has not yet been taken.
     */
    private volatile TaskMessage mPreviewData;
    private OrientationProvider mOrientationProvider;

    public YuvPreviewDataProducer() {
        this.mFrameSync = new Object();
        this.mEglPreviewCallback = null;
        this.mCapturedFrame = null;
        this.mSrcSize = null;
        this.mIsCameraInverted = false;
        this.mPrevRotation = 90;
        this.mCameraOrientation = 90;
        this.mFrameNotify = null;
        this.mOrientationProvider = null;
    }

    @Override
    public void configureFrameOutput(PreviewProcessing.CameraSource output, PreviewProcessing.DataCallback target, Size2 size, boolean isStopped, boolean isInverted, int prevRotation, int cameraOrientation) {
        this.mEglPreviewCallback = output;
        this.mCapturedFrame = target;
        this.mSrcSize = size;
        this.mIsStop = isStopped;
        this.mIsCameraInverted = isInverted;
        this.mPrevRotation = prevRotation;
        this.mCameraOrientation = cameraOrientation;
    }

    @Override
    public void setFilterConfig(OrientationProvider filter) {
        this.mOrientationProvider = filter;
    }

    @Override
    public void setRenderOption(ErrorCallback errorCallback) {
    }

    @Override
    public void flush() {
        this.mIsStop = true;
        this.stopRender();
    }

    @Override
    public EglSurface createRenderTarget(EglCore eglCore, Handler renderHandler, int width, int height) {
        return new CameraFrameSource(eglCore, width, height);
    }

    @Override
    public void feedFrame(byte[] data) {
        // Frames are dropped while stopped, before setSize, or when the length differs from the
        // allocated buffer; for example, 1280×720 needs exactly 1,382,400 bytes.
        if (this.mIsStop) {
            Log2.warn("YUVPreviewDataProducer", "receiver ignore, is stopped!");
        } else if (this.mWriteFrame == null) {
            Log2.error("YUVPreviewDataProducer", "mWriteFrame not yet inited");
        } else if (data.length != this.mWriteFrame.length) {
            Log2.error("YUVPreviewDataProducer", "camera yuv preview data size does not equal to cached frame:" + data.length + ":" + this.mWriteFrame.length);
        } else {
            synchronized(this.mFrameSync) {
                System.arraycopy(data, 0, this.mWriteFrame, 0, this.mWriteFrame.length);
                this.mFrameAvailable = true;
                // Wakes the render thread waiting in startRender.
                this.mFrameSync.notify();
            }
        }
    }

    @Override
    public void startRender() {
        synchronized(this.mFrameSync) {
            // Waits in 50 ms slices so a stop is noticed even without a notify. If stopped, it
            // returns without touching any buffer.
            while(!this.mFrameAvailable) {
                if (this.mIsStop) {
                    return;
                }

                Trace.beginSection("MTFrameLock");

                try {
                    this.mFrameSync.wait(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Trace.endSection();
            }

            // Swapping instead of copying lets feedFrame write the next frame into the old buffer
            // while this one is processed outside the lock.
            byte[] temp = this.mWriteFrame;
            this.mWriteFrame = this.mFrameForSharp;
            this.mFrameForSharp = temp;
            this.mFrameAvailable = false;
        }

        TaskMessage previewData = null;
        if (this.mEglPreviewCallback != null) {
            int rotateValue = this.mCameraOrientation;
            boolean flipHor = this.mIsCameraInverted;
            boolean flipVer = false;
            // When the previous rotation matches the camera orientation, the camera value is used.
            // A previous rotation of 0 or 180 replaces it; 90 or 270 keeps it and flips both ways
            // with the horizontal flip inverted. Example: camera 90, previous 270, not inverted
            // gives rotate 90, flipHor true, flipVer true.
            if (this.mPrevRotation != this.mCameraOrientation) {
                if (this.mPrevRotation != 90 && this.mPrevRotation != 270) {
                    rotateValue = this.mPrevRotation;
                } else {
                    flipHor = this.mIsCameraInverted ^ true;
                    flipVer = true;
                }
            }

            int width;
            int height;
            if (this.mIsCapturingRgba) {
                Trace.beginSection("MTNv21ToRGBA");
                YuvConverter.nv21ToRgba(this.mFrameForSharp, this.mRgbBuffer, this.mSrcSize.width, this.mSrcSize.height, this.mViewportWidth, this.mViewportHeight, rotateValue, flipHor, flipVer, this.mYuvTempBuffer);
                Trace.endSection();
                // The RGBA size is the viewport turned by the rotation; for example, viewport
                // 720×1280 at 90 gives 1280×720.
                if (rotateValue != 0 && rotateValue != 180) {
                    width = this.mViewportHeight;
                    height = this.mViewportWidth;
                } else {
                    width = this.mViewportWidth;
                    height = this.mViewportHeight;
                }

                // ByteBuffer.wrap shares mRgbBuffer without copying it.
                this.mCapturedFrame.rgbaData = ByteBuffer.wrap(this.mRgbBuffer);
                this.mCapturedFrame.rgbaWidth = width;
                this.mCapturedFrame.rgbaHeight = height;
            } else {
                this.mCapturedFrame.rgbaData = null;
                this.mCapturedFrame.rgbaWidth = 0;
                this.mCapturedFrame.rgbaHeight = 0;
            }

            this.mCapturedFrame.textureInput = false;
            this.mCapturedFrame.hasRgba = this.mIsCapturingRgba;
            this.mCapturedFrame.yuvData = mFrameForSharp;
            this.mCapturedFrame.width = this.mSrcSize.width;
            this.mCapturedFrame.height = this.mSrcSize.height;
            this.mCapturedFrame.profiler = this.mProfiler;
            // The provider must be set through setFilterConfig. Its value becomes both this
            // frame's orientation and the previous rotation for the next frame.
            int displayRotation = this.mOrientationProvider.getOrientation();
            this.mPrevRotation = displayRotation;
            this.mCapturedFrame.orientation = displayRotation;
            // Processing is skipped when the buffer is smaller than width×height×3/2, for example
            // under 1,382,400 bytes for 1280×720. mPreviewData is then null for this frame.
            if (this.mCapturedFrame.yuvData != null && this.mCapturedFrame.yuvData.length < this.mCapturedFrame.width * this.mCapturedFrame.height * 3 / 2) {
                Log2.warn("YUVPreviewDataProducer", "yuvData is width height illegal");
            } else {
                previewData = this.mEglPreviewCallback.process(this.mCapturedFrame);
                if (previewData != null) {
                    // The result's what field carries the display rotation.
                    previewData.what = displayRotation;
                }
            }
        }

        this.mPreviewData = previewData;
        // hand the processed frame over to getRenderInfo()
        byte[] t = this.mPendingFrame;
        // The old pending buffer becomes the next processing buffer. mFrameNotify must be set,
        // since it is called on every path that reaches here.
        this.mPendingFrame = mFrameForSharp;
        mFrameForSharp = t;
        this.mFrameNotify.onFrameReady();
    }

    @Override
    public void stopRender() {
        synchronized(this.mFrameSync) {
            this.mFrameSync.notifyAll();
        }
    }

    @Override
    public void  setSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
        // Buffers are reallocated only when the length changes, so repeated calls at the same size
        // keep the existing arrays. For example, 1920×1080 gives 3,110,400 bytes.
        int length = this.previewWidth * this.previewHeight * 3 / 2;
        if (this.mWriteFrame == null || this.mWriteFrame.length != length) {
            this.mWriteFrame = new byte[length];
        }

        if (this.mFrameForSharp == null || this.mFrameForSharp.length != length) {
            this.mFrameForSharp = new byte[length];
        }

        if (this.mBackFrame == null || this.mBackFrame.length != length) {
            this.mBackFrame = new byte[length];
        }

        if (this.mPendingFrame == null || this.mPendingFrame.length != length) {
            this.mPendingFrame = new byte[length];
        }

    }

    @Override
    public void setViewport(int width, int height) {
        // Odd sizes are rounded down to even. For example, 721×1281 becomes 720×1280, giving a
        // 3,686,400-byte RGBA buffer and a 1,382,400-byte YUV temp buffer.
        if (width % 2 != 0) {
            --width;
        }

        if (height % 2 != 0) {
            --height;
        }

        this.mViewportWidth = width;
        this.mViewportHeight = height;
        int n = width * height;
        this.mRgbBuffer = new byte[n * 4];
        this.mYuvTempBuffer = new byte[n * 3 / 2];
    }

    @Override
    public void setRecordingEnabled(boolean enabled) {
        this.mIsCapturingRgba = enabled;
    }

    @Override
    public TaskMessage getRenderInfo() {
        TaskMessage data;
        // Each result is returned at most once. Taking it moves mPendingFrame into mBackFrame, so
        // the frame behind the result stays there until the next take instead of being reused by
        // startRender.
        if (mPreviewData != null) {
            data = mPreviewData;
            mPreviewData = null;
            byte[] t = mBackFrame;
            mBackFrame = mPendingFrame;
            mPendingFrame = t;
            return data;
        } else {
            return null;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void setFrameListener(FrameListener listener) {
        this.mFrameNotify = listener;
    }

    @Override
    public Size2 getWaterMarkProvider() {
        // Returns a new Size2 of the even-rounded viewport on each call.
        return new Size2(this.mViewportWidth, this.mViewportHeight);
    }

    @Override
    public Size2 getPreviewWaterMark() {
        return new Size2(this.previewWidth, this.previewHeight);
    }

    @Override
    public boolean isReady() {
        // Reports the same flag that setRecordingEnabled sets.
        return mIsCapturingRgba;
    }

    @Override
    public void setShaderConfig(Profiler profile) {
        this.mProfiler = profile;
    }

    @Override
    public void feedFrameWithTag(byte[] data, Object tag) {
    }
}
