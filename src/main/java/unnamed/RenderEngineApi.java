/*
 * Declares the calls a render engine exposes: building a render target from an EglCore and a
 * callback handler, setting size, frame output, shader, filter and render options, feeding raw
 * byte frames with or without a tag, starting, stopping and flushing rendering, and releasing it.
 */
package unnamed;

import android.os.Handler;

public interface RenderEngineApi {

    EglSurface createRenderTarget(EglCore egl, Handler callback, int level, int count);
    void setSize(int width, int height);
    void configureFrameOutput(FrameCallbacks.CameraSource source, FrameCallbacks.DataCallback mode, Size2 resolution, boolean webcam, boolean captureMode, int degreeType, int rotation);
    void setShaderConfig(Profiler profiler);
    void setFilterConfig(OrientationProvider provider);
    void setSurfaceConfig(FrameListener listener);
    void setRenderOption(RenderOption filter);
    void setRecordingEnabled(boolean streaming);
    void feedFrame(byte[] data);
    void feedFrameWithTag(byte[] data, Object tag);
    void startRender();
    void setViewport(int x, int y);
    void stopRender();
    TaskMessage getRenderInfo();
    void flush();
    Size2 getWaterMarkProvider();
    Size2 getPreviewWaterMark();
    boolean isReady();
    void release();
}
