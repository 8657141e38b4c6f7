package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.renvozo.media.tools.editor.Texture2dProgram;

import java.nio.FloatBuffer;

/**
 * The media tools' frame renderer between the decoder and the cut's encoder: an EGL
 * context on the encoder's input surface (the cutter's CutMuxer), and a SurfaceTexture the decoder
 * renders into. renderFrame draws the decoded frame through the cutter's transform at the output
 * size, draws the watermarks over it and, while the encoder takes frames, hands it over stamped
 * with its time.
 */
public class FrameRenderer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * EGL_RECORDABLE_ANDROID, so the surface can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * A full-screen quad as a 4-vertex triangle strip, 2 floats per vertex, giving a stride of 8
     * bytes.
     */
    private static final FloatBuffer QUAD = GlUtils.createFloatBuffer(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private static final FloatBuffer QUAD_TEXTURE = GlUtils.createFloatBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});

    private final int width, height;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface eglSurface;
    private final Texture2dProgram program;
    private final int textureId;
    private final HandlerThread frameThread = new HandlerThread("cut frames");
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final float[] textureMatrix = new float[16];
    private final Object frameLock = new Object();
    private boolean frameAvailable;

    public FrameRenderer(int width, int height, HardwareVideoCutter owner) {
        this.width = width;
        this.height = height;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] values = new int[2];
        // One array takes the major and minor versions here and the config count below.
        EGL14.eglInitialize(display, values, 0, values, 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE}, 0, configs, 0, 1, values, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], owner.muxer.getInputSurface(),
                new int[]{EGL14.EGL_NONE}, 0);
        // The context must be current before the program and texture are made, since both are GL
        // calls.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        program = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
        textureId = program.createTextureObject();
        frameThread.start();
        surfaceTexture = new SurfaceTexture(textureId);
        // Frame callbacks run on their own thread, because awaitNewFrame blocks the rendering
        // thread and would never see one posted to it.
        surfaceTexture.setOnFrameAvailableListener(this, new Handler(frameThread.getLooper()));
        surface = new Surface(surfaceTexture);
    }

    /** The surface the decoder renders into. */
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** Waits (at most 2.5 s, else throws) for the decoder's next frame and latches it into the texture. */
    public void awaitNewFrame() {
        synchronized (frameLock) {
            // The deadline is fixed once, so spurious or early wakeups only use up the time left.
            long end = System.currentTimeMillis() + 2500;
            while (!frameAvailable) {
                long wait = end - System.currentTimeMillis();
                if (wait <= 0) {
                    throw new IllegalStateException("frame wait timed out");
                }
                try {
                    frameLock.wait(wait);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The flag is cleared under the lock, so the next frame's callback is not lost.
            frameAvailable = false;
        }
        // updateTexImage needs this renderer's context current on the calling thread.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureMatrix);
    }

    public void renderFrame(boolean encoding, long presentationTimeUs, float[] transform, WatermarkRenderer[] watermarks) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.draw(transform, QUAD, 0, 4, 2, 8, textureMatrix, QUAD_TEXTURE, textureId, 8);
        // Blending is on only for the watermarks, so the video frame itself is drawn opaque.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (WatermarkRenderer watermark : watermarks) {
            if (watermark != null) {
                watermark.setViewSize(width, height);
                // The time is in seconds: 1,500,000 µs gives 1.5.
                watermark.updateVisibility(presentationTimeUs / 1000000.0);
                watermark.draw();
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        // When not encoding, the frame is drawn but never swapped, so nothing reaches the encoder.
        if (encoding) {
            // EGL takes nanoseconds: 33,333 µs becomes 33,333,000 ns.
            EGLExt.eglPresentationTimeANDROID(display, eglSurface, presentationTimeUs * 1000);
            EGL14.eglSwapBuffers(display, eglSurface);
        }
    }

    public void release() {
        surface.release();
        surfaceTexture.release();
        // The frame surfaces are released before their callback thread quits.
        frameThread.quit();
        program.release();
        // The context is unbound before the surface and context are destroyed.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
    }
}
