/*
 * Drives an OpenGL ES 2.0 view for a GlApp: it builds either a GLSurfaceView subclass or a texture
 * view, and acts as both its renderer and its touch listener. It forwards surface, frame and touch
 * events to the application listener. The GL thread calls onSurfaceCreated, then onSurfaceChanged,
 * which runs create once and turns rendering on, then onDrawFrame for each frame. Resume and
 * destroy requests from other threads reach the frame loop through flags guarded by lock, and each
 * rendered frame also drains the app's queued runnables on the GL thread and updates timing and
 * FPS counters.
 */
package unnamed;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvozo.flymedia.glx.utils.GlxRuntimeException;
import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;

import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer, View.OnTouchListener, RenderTarget {
    protected final AndroidApplicationConfiguration config;
    /**
     * Nanosecond timestamp of the previous frame; onSurfaceCreated resets it so the first frame's
     * delta excludes setup time.
     */
    protected long lastFrameTime = System.nanoTime();
    /**
     * Seconds between the last two frames, set to 0 on the frame that handles a resume.
     */
    protected float deltaTime = 0;
    protected long lastFpsTime = System.nanoTime();
    /**
     * Frames counted in the last window of just over one second, refreshed in onDrawFrame.
     */
    protected int fps;
    /**
     * Incremented only on frames that render, so starting at -1 makes the first rendered frame
     * number 0.
     */
    protected long frameNumber = -1;
    protected int frameCount = 0;
    GlApp app;
    EGLContext eglContext;
    int width;
    int height;
    volatile boolean surfaceCreated = false;
    /**
     * shouldRender, resumeRequested and destroyRequested are set from outside the frame loop and
     * read together by onDrawFrame under lock.
     */
    volatile boolean shouldRender = false;
    volatile boolean resumeRequested = false;
    volatile boolean destroyRequested = false;
    /**
     * Static, so it applies to every renderer; while true, setContinuousRendering turns a request
     * for on-demand rendering into continuous rendering.
     */
    static volatile boolean forceContinuous;
    private boolean continuousRendering = true;
    final View view;
    private boolean focusPending = false;
    private boolean multiTouch = false;
    private boolean inputEnabled = false;
    /**
     * Monitor for the request flags and destroyed; requestDestroy waits on it and onDrawFrame
     * notifies it.
     */
    private final Object lock = new Object();
    private boolean destroyed = false;
    /**
     * One-element output buffer that readConfigAttrib reuses for every attribute query.
     */
    int[] configValue = new int[1];

    public GlRenderer(GlApp app, AndroidApplicationConfiguration config, SizeResolver sizeResolver) {
        this(app, config, sizeResolver, true);
    }

    public GlRenderer(GlApp app, AndroidApplicationConfiguration config, SizeResolver sizeResolver, boolean focusableView) {
        this.config = config;
        this.app = app;
        // The view must exist before configurePreserveEglContext runs, because that method
        // inspects the view and calls into it.
        this.view = createView(app, sizeResolver);
        view.setOnTouchListener(this);
        configurePreserveEglContext();
        // Being focusable in touch mode lets the view take focus from a touch, which onTouch
        // requests when focusPending is set.
        if (focusableView) {
            this.view.setFocusable(true);
            this.view.setFocusableInTouchMode(true);
        }
    }

    /**
     * The setter is looked up by reflection, so a missing method is logged rather than failing
     * construction. When it is found, the EGL context is kept while the view is paused. Only
     * GlSurfaceViewImpl views on API 11 or later are touched.
     */
    protected void configurePreserveEglContext() {
        if (Build.VERSION.SDK_INT >= 11 && view instanceof GlSurfaceViewImpl) {
            try {
                Method method = view.getClass().getMethod("setPreserveEGLContextOnPause", boolean.class);
                method.invoke(view, true);
            } catch (Exception e) {
                app.log("AndroidGraphics", "Method GLSurfaceView.setPreserveEGLContextOnPause not found");
            }
        }
    }

    /**
     * Throws GlxRuntimeException when no ES 2.0 config exists. A non-null chooser from
     * createEglConfigChooser takes precedence, and only an override that returns null falls back
     * to the bit sizes in config. Returns null when config.viewType is neither GLSurfaceView nor
     * TextureView.
     */
    protected View createView(GlApp app, SizeResolver sizeResolver) {
        if (!supportsGles2()) {
            throw new GlxRuntimeException("Libmtmvcore requires OpenGL ES 2.0");
        }
        GLSurfaceView.EGLConfigChooser configChooser = createEglConfigChooser();
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        View view = null;
        if (config.viewType == AndroidApplicationConfiguration.GLViewType.GLSurfaceView) {
            View glView = new GlSurfaceViewImpl(app.getContext(), sizeResolver);
            // The chooser is set before setRenderer because GLSurfaceView rejects a config chooser
            // set after the renderer.
            if (configChooser != null) ((GlSurfaceViewImpl) glView).setEGLConfigChooser(configChooser);
            else
                ((GlSurfaceViewImpl) glView).setEGLConfigChooser(config.redBits, config.greenBits, config.blueBits, config.alphaBits,
                        config.depthBits, config.stencilBits);
            ((GlSurfaceViewImpl) glView).setRenderer(this);
            view = glView;
        } else if (config.viewType == AndroidApplicationConfiguration.GLViewType.TextureView) {
            GlTextureView textureView = new GlTextureView(app.getContext(), sizeResolver);
            textureView.setEGLContextClientVersion(2);
            if (configChooser != null) textureView.setEGLConfigChooser(configChooser);
            else
                textureView.setEGLConfigSizes(config.redBits, config.greenBits, config.blueBits, config.alphaBits, config.depthBits,
                        config.stencilBits);
            textureView.setRenderer(this);
            view = textureView;
        }
        return view;
    }

    /**
     * Passes config.numSamples along with the channel sizes, so multisampling is requested here
     * but not in the bit-size fallback in createView.
     */
    protected GLSurfaceView.EGLConfigChooser createEglConfigChooser() {
        return new EglConfigChooser(config.redBits, config.greenBits, config.blueBits, config.alphaBits, config.depthBits, config.stencilBits,
                config.numSamples);
    }

    /**
     * Has no effect unless the view is a GLSurfaceView; a texture view is not paused here, and
     * resume2 follows the same rule.
     */
    public void pause() {
        if (view != null) {
            if (view instanceof GLSurfaceView) {
                ((GLSurfaceView) view).onPause();
            }
        }
    }

    public void resume2() {
        if (view != null) {
            if (view instanceof GLSurfaceView) {
                ((GLSurfaceView) view).onResume();
            }
        }
    }

    protected boolean supportsGles2() {
        // checks whether the default display offers any config renderable with OpenGL ES 2.0
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The display must be initialized before eglChooseConfig; the returned version numbers are
        // discarded.
        egl.eglInitialize(display, new int[2]);

        // Asks for at least 4 bits per colour channel plus the ES 2.0 renderable bit, terminated
        // by EGL_NONE.
        int[] configAttribs = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};

        EGLConfig[] configs = new EGLConfig[10];
        int[] num_config = new int[1];
        // Up to 10 configs are written, but only the count in num_config[0] is used.
        egl.eglChooseConfig(display, configAttribs, configs, 10, num_config);
        // The display was opened only for this check, so it is terminated again before returning.
        egl.eglTerminate(display);
        return num_config[0] > 0;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    private void logGlInfo(GL10 gl) {
        app.log("AndroidGraphics", "OGL renderer: " + gl.glGetString(GL10.GL_RENDERER));
        app.log("AndroidGraphics", "OGL vendor: " + gl.glGetString(GL10.GL_VENDOR));
        app.log("AndroidGraphics", "OGL version: " + gl.glGetString(GL10.GL_VERSION));
        app.log("AndroidGraphics", "OGL extensions: " + gl.glGetString(GL10.GL_EXTENSIONS));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // These are the real surface dimensions and replace the display size stored in
        // onSurfaceCreated.
        this.width = width;
        this.height = height;
        gl.glViewport(0, 0, this.width, this.height);
        // create runs only on the first surface change, and later changes such as a rotation reach
        // only resize. Rendering is enabled after create returns, so render cannot run before it.
        if (!surfaceCreated) {
            app.getApplicationListener().create();

            surfaceCreated = true;
            synchronized (this) {
                shouldRender = true;
            }
        }

        // On the first call resize follows create, so the listener always receives an initial
        // size.
        app.getApplicationListener().resize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        eglContext = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext();
        logGlInfo(gl);
        logEglConfig(eglConfig);

        // The display size is provisional until onSurfaceChanged reports the surface size.
        Display display = app.getWindowManager().getDefaultDisplay();
        this.width = display.getWidth();
        this.height = display.getHeight();
        this.lastFrameTime = System.nanoTime();
        gl.glViewport(0, 0, this.width, this.height);
    }

    private void logEglConfig(EGLConfig eglConfig) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int r = readConfigAttrib(egl, display, eglConfig, EGL10.EGL_RED_SIZE, 0);
        int g = readConfigAttrib(egl, display, eglConfig, EGL10.EGL_GREEN_SIZE, 0);
        int b = readConfigAttrib(egl, display, eglConfig, EGL10.EGL_BLUE_SIZE, 0);
        int a = readConfigAttrib(egl, display, eglConfig, EGL10.EGL_ALPHA_SIZE, 0);
        int d = readConfigAttrib(egl, display, eglConfig, EGL10.EGL_DEPTH_SIZE, 0);
        int s = readConfigAttrib(egl, display, eglConfig, EGL10.EGL_STENCIL_SIZE, 0);
        // 12513 is the NV coverage samples attribute
        int samples = Math.max(readConfigAttrib(egl, display, eglConfig, EGL10.EGL_SAMPLES, 0), readConfigAttrib(egl, display, eglConfig, 12513, 0));
        // Coverage sampling is logged as true whenever that attribute is non-zero. The samples
        // line above takes the larger of the two counts, so EGL_SAMPLES 0 with a coverage value of
        // 4 logs 4.
        boolean coverageSample = readConfigAttrib(egl, display, eglConfig, 12513, 0) != 0;

        app.log("AndroidGraphics", "framebuffer: (" + r + ", " + g + ", " + b + ", " + a + ")");
        app.log("AndroidGraphics", "depthbuffer: (" + d + ")");
        app.log("AndroidGraphics", "stencilbuffer: (" + s + ")");
        app.log("AndroidGraphics", "samples: (" + samples + ")");
        app.log("AndroidGraphics", "coverage sampling: (" + coverageSample + ")");
    }

    private int readConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig eglConfig, int attrib, int defValue) {
        // Returns defValue when eglGetConfigAttrib fails, otherwise the value it wrote into the
        // shared configValue buffer.
        return egl.eglGetConfigAttrib(display, eglConfig, attrib, configValue) ? configValue[0] : defValue;
    }

    /**
     * Also sets shouldRender, so the next frame both renders and resumes; that frame resumes
     * components before the listener and records a deltaTime of 0.
     */
    void requestResume() {
        synchronized (lock) {
            shouldRender = true;
            resumeRequested = true;
        }
    }

    // sets the destroyRequested flag and waits/locks until the destroyRequested flag got processed by
    // the rendering thread.
    void requestDestroy() {
        // Waits at most 200 ms for the GL thread to clear destroyRequested. If it is still set
        // after the wait, no frame ran, and disposal happens here on the calling thread. The flag
        // is cleared first, so a later frame does not dispose a second time. The destroyed flag makes
        // repeated calls return at once.
        synchronized (lock) {
            if (destroyed) return;
            destroyed = true;
            // Clearing shouldRender means the frame that performs the disposal clears the screen
            // instead of calling render.
            shouldRender = false;
            destroyRequested = true;
            try {
                // The wait releases lock, so onDrawFrame can enter, clear destroyRequested and
                // call notifyAll.
                lock.wait(200);
            } catch (InterruptedException e) {
                app.log("AndroidGraphics", "waiting for destroy synchronization failed!");
            }
            if (destroyRequested) {
                destroyRequested = false;
                destroyNative();
                destroyed = true;
            }
        }
    }

    /**
     * Disposes each component and then the application listener on the calling thread, in the same
     * order that onDrawFrame uses.
     */
    void destroyNative() {
        app.log("AndroidGraphics", "destroy native on GL failed！destroy native directly.");
        for (final Component component : app.getComponents()) {
            component.dispose();
        }
        app.getApplicationListener().dispose();
        app.log("AndroidGraphics", "destroyed");
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // deltaTime is in seconds, so 16,666,667 ns between frames gives about 0.0167.
        long time = System.nanoTime();
        deltaTime = (time - lastFrameTime) / 1000000000.0f;
        lastFrameTime = time;

        // A resume frame records 0, so the time spent paused is not counted as one large step.
        if (resumeRequested) deltaTime = 0;

        boolean rendering;
        boolean destroy;
        boolean resume;
        // The flags are copied and the one-shot requests cleared under lock, so the work below
        // runs without holding it and each request is handled once.
        synchronized (lock) {
            rendering = shouldRender;
            destroy = destroyRequested;
            resume = resumeRequested;
            if (resumeRequested) {
                resumeRequested = false;
            }
            if (destroyRequested) {
                destroyRequested = false;
                // Wakes requestDestroy, which then sees the flag cleared and leaves the disposal
                // to the code below.
                lock.notifyAll();
            }
        }

        if (resume) {
            // Components resume before the listener, and the list's monitor is held while
            // iterating.
            final ComponentList<Component> components = app.getComponents();
            synchronized (components) {
                for (final Component component : components) {
                    component.resume();
                }
            }
            app.getApplicationListener().resume();
            app.log("AndroidGraphics", "resumed");
        }

        // The runnables are moved to the executed list under the runnables' monitor and run only
        // after it is released, so the monitor is not held while they execute.
        if (rendering) {
            app.getApplicationListener().render();
            synchronized (app.getRunnables()) {
                app.getExecutedRunnables().clear();
                app.getExecutedRunnables().addAll(app.getRunnables());
                app.getRunnables().clear();
            }
            // A runnable that throws has its stack trace printed, and the remaining runnables
            // still run.
            for (int i = 0; i < app.getExecutedRunnables().size; i++) {
                try {
                    ((Runnable) app.getExecutedRunnables().get(i)).run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            frameNumber++;
        } else {
            // When rendering is off, either before the first surface change or after
            // requestDestroy, the frame is cleared to opaque black.
            gl.glClearColor(0, 0, 0, 1);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }

        // Components are disposed before the listener, matching destroyNative.
        if (destroy) {
            final ComponentList<Component> components = app.getComponents();
            synchronized (components) {
                for (final Component component : components) {
                    component.dispose();
                }
            }
            app.getApplicationListener().dispose();
            app.log("AndroidGraphics", "destroyed");
        }

        // Once more than a second has passed since lastFpsTime, fps takes that window's count, so
        // 60 counted frames give fps 60. The counter restarts at 0, and the increment below counts
        // the current frame in the new window.
        if (time - lastFpsTime > 1000000000) {
            fps = frameCount;
            frameCount = 0;
            lastFpsTime = time;
        }
        frameCount++;
    }

    public View getView() {
        return view;
    }

    /**
     * The chosen mode is stored even when the view is not a GLSurfaceView, but then no render mode
     * is applied. With forceContinuous true, a call with false still selects
     * RENDERMODE_CONTINUOUSLY.
     */
    public void setContinuousRendering(boolean isContinuous) {
        if (view != null) {
            this.continuousRendering = forceContinuous || isContinuous;
            int renderMode = this.continuousRendering ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY;
            if (view instanceof GLSurfaceView) ((GLSurfaceView) view).setRenderMode(renderMode);
        }
    }

    public boolean isContinuousRendering() {
        return continuousRendering;
    }

    /**
     * Has an effect only when the view is a GLSurfaceView.
     */
    @Override
    public void requestRender2() {
        if (view != null) {
            if (view instanceof GLSurfaceView) ((GLSurfaceView) view).requestRender();
        }
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false while input is disabled leaves the event unconsumed, so other handlers
        // can receive it.
        if (!inputEnabled) return false;
        int touchCount = event.getPointerCount();
        int[] touchIds = new int[touchCount];
        float[] xPos = new float[touchCount];
        float[] yPos = new float[touchCount];
        // A pending focus request is handled on the next touch, once: it hides the soft keyboard
        // and moves focus to this view.
        if (focusPending) {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.requestFocus();
            focusPending = false;
        }
        // Every pointer's id and position are copied by index, so the move and cancel cases can
        // pass them on as arrays.
        for (int i = 0; i < touchCount; i++) {
            touchIds[i] = event.getPointerId(i);
            xPos[i] = event.getX(i);
            yPos[i] = event.getY(i);
        }
        // The mask strips the pointer index that ACTION_POINTER_DOWN and ACTION_POINTER_UP carry
        // in their upper bits.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int ptrId = event.getPointerId(0);
                float ptrxPos = xPos[0];
                float ptryPos = yPos[0];
                app.getApplicationListener().touchDown(ptrId, ptrxPos, ptryPos);
                break;
            }
            case MotionEvent.ACTION_UP: {
                int ptrId = event.getPointerId(0);
                float ptrxPos = xPos[0];
                float ptryPos = yPos[0];
                app.getApplicationListener().touchUp(ptrId, ptrxPos, ptryPos);

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Shifting by 8 gives the pointer index, so action 0x0105 is a second pointer
                // going down at index 1. Without multiTouch only index 0 passes, so that event is
                // dropped.
                if (!multiTouch && event.getAction() >> 8 != 0) break;
                int ptrId = event.getPointerId(event.getAction() >> 8);
                float ptrxPos = event.getX(event.getAction() >> 8);
                float ptryPos = event.getY(event.getAction() >> 8);
                app.getApplicationListener().touchDown(ptrId, ptrxPos, ptryPos);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {

                if (!multiTouch && event.getAction() >> 8 != 0) break;
                int ptrId = event.getPointerId(event.getAction() >> 8);
                float ptrxPos = event.getX(event.getAction() >> 8);
                float ptryPos = event.getY(event.getAction() >> 8);
                app.getApplicationListener().touchUp(ptrId, ptrxPos, ptryPos);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Without multiTouch only the pointer whose id is 0 is reported, as one-element
                // arrays; if no pointer has id 0, nothing is sent.
                if (!multiTouch) {
                    for (int i = 0; i < touchCount; i++) {
                        if (touchIds[i] == 0) {
                            int[] curTouchIds = new int[]{0};
                            float[] curTouchX = new float[]{xPos[i]};
                            float[] curTouchY = new float[]{yPos[i]};
                            app.getApplicationListener().touchMove(curTouchIds, curTouchX, curTouchY);
                            break;
                        }
                    }
                } else {
                    app.getApplicationListener().touchMove(touchIds, xPos, yPos);
                }

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Cancel follows the same single-pointer rule as move.
                if (!multiTouch) {
                    for (int i = 0; i < touchCount; i++) {
                        if (touchIds[i] == 0) {
                            int[] curTouchIds = new int[]{0};
                            float[] curTouchX = new float[]{xPos[i]};
                            float[] curTouchY = new float[]{yPos[i]};
                            app.getApplicationListener().touchCancel(curTouchIds, curTouchX, curTouchY);
                            break;
                        }
                    }
                } else {
                    app.getApplicationListener().touchCancel(touchIds, xPos, yPos);
                }

                break;
            }
        }
        // Every other action is consumed as well, even when it is not forwarded.
        return true;
    }
}
