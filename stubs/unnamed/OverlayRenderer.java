// Stand-in for the camera library's GL preview renderer.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;
import android.view.View;

/**
 * Stands in for the camera library's GL preview renderer (EGL context, OES texture, filter passes).
 * GL draws nothing under Robolectric, so it keeps only the surface life: on start its render thread
 * makes the camera's SurfaceTexture and reports it, on stop it reports it gone and releases it. Its
 * recorder gets the record speed; the other drawing and record settings are taken and not used.
 */
public class OverlayRenderer {
    private final TextureView previewView;
    private final HandlerThread renderThread = new HandlerThread("OverlayRenderer");
    private final Handler renderHandler;
    private GlTextureListener.SurfaceTextureListener surfaceTextureListener;
    private GlTextureListener.GlLifecycleListener lifecycleListener;
    private SurfaceTexture surfaceTexture;
    private final Recorder recorder = new Recorder();

    public OverlayRenderer(Context context) {
        previewView = new TextureView(context);
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
    }

    public View getPreviewView() {
        return previewView;
    }

    public void runOnRenderThread(Runnable runnable) {
        renderHandler.post(runnable);
    }

    public void onStart() {
        runOnRenderThread(() -> {
            if (surfaceTexture == null) {
                surfaceTexture = new SurfaceTexture(false);
                if (lifecycleListener != null) {
                    lifecycleListener.onCreated();
                }
                if (surfaceTextureListener != null) {
                    surfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture);
                }
            }
        });
    }

    public void onStop() {
        runOnRenderThread(() -> {
            if (surfaceTexture != null) {
                if (surfaceTextureListener != null) {
                    surfaceTextureListener.onSurfaceTextureDestroyed();
                }
                if (lifecycleListener != null) {
                    lifecycleListener.onReleased();
                }
                surfaceTexture.release();
                surfaceTexture = null;
            }
        });
    }

    public void release() {
        renderThread.quitSafely();
    }

    public void setSurfaceTextureListener(GlTextureListener.SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    public void setLifecycleListener(GlTextureListener.GlLifecycleListener listener) {
        lifecycleListener = listener;
    }

    public void setCameraHandler(Handler handler) {
    }

    public void setFirstFrameCallback(FrameCallbacks.FirstFrameCallback callback) {
    }

    public void setInputFrameCallback(FrameCallbacks.InputFrameCallback callback) {
    }

    public void setTextureModifier(GlTextureListener.TextureModifier modifier) {
    }

    public void setSegmentDetectCallback(FrameCallbacks.SegmentDetectCallback callback) {
    }

    public void setFrameSource(FrameCallbacks.CameraSource source, int detectWidth, int detectHeight) {
    }

    public void setErrorListener(EventListener listener) {
    }

    public void setPreviewFrameListener(PreviewFrameListener listener) {
    }

    public void setProcessOrientation(int orientation) {
    }

    public void setMaxFrameRate(int maxFrameRate) {
    }

    public void setCropOutput(boolean cropOutput) {
    }

    public void setCropSize(int width, int height) {
    }

    public void setCurrentCameraId(boolean frontCamera) {
    }

    public void setCameraOrientation(int orientation) {
    }

    public void setDisplayRectOnSurface(RectF rect) {
    }

    public void setTextureRect(Rect rect) {
    }

    public void setRenderTimestamp(long timestampNs) {
    }

    public void setPreviewSize(int width, int height, int format) {
    }

    public void setSurfaceTextureSize(int width, int height) {
    }

    public void onPreviewFrame(byte[] data) {
    }

    public void requestRender() {
    }

    public void renderFrame(DoubleBuffer buffer, int textureId) {
    }

    public void onCameraClosed() {
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public void setRecordSpeed(float speed) {
        recorder.setRecordSpeed(speed);
    }

    public void setOrientation(int orientation) {
    }

    public void setFlip(boolean flip) {
    }

    public void setWatermark(Bitmap watermark, int position, SizeResolver.Size2 size) {
    }

    public void setWatermarkEnabled(boolean enabled) {
    }
}
