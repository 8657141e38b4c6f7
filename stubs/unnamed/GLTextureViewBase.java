// Stand-in for the mtmvcore GL host's GL TextureView: once its surface is available it runs its
// renderer on a render thread (surface size, then a frame about every 16 ms) until the surface is
// destroyed. It draws nothing: the renderer gets a GL10 whose calls do nothing.
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.TextureView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLTextureViewBase extends TextureView implements TextureView.SurfaceTextureListener {
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);
    private GLSurfaceView.Renderer renderer;
    private volatile Thread renderThread;

    public GLTextureViewBase(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setEGLContextFactory(GLSurfaceView.EGLContextFactory factory) {
    }

    public void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser chooser) {
    }

    public void setEGLContextClientVersion(int version) {
    }

    public void setEGLConfigSizes(int r, int g, int b, int a, int depth, int stencil) {
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
        // onSurfaceCreated is never called, unlike GLSurfaceView, which calls it before
        // onSurfaceChanged.
        Thread thread = new Thread(() -> {
            renderer.onSurfaceChanged(GL, width, height);
            while (renderThread == Thread.currentThread()) {
                renderer.onDrawFrame(GL);
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "GLThread");
        renderThread = thread;
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * New sizes never reach the renderer, unlike GLSurfaceView.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        renderThread = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
