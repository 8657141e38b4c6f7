// Stand-in for the mtmvcore GL host's GLSurfaceView with a size resolver, and its EGL context factory
// and config chooser (the device's EGL picks the config).
package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GlSurfaceViewImpl extends GLSurfaceView {
    final SizeResolver sizeResolver;

    public GlSurfaceViewImpl(Context context, SizeResolver sizeResolver) {
        super(context);
        this.sizeResolver = sizeResolver;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        SizeResolver.Size2 size = sizeResolver.calculate(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size.width, size.height);
    }

    /** Makes OpenGL ES 2 contexts. */
    public static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, new int[]{0x3098, 2, EGL10.EGL_NONE});
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /** Picks the first ES 2 config with the given channel, depth and stencil sizes. */
    public static class ConfigChooser extends EglConfigChooser {
        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            super(r, g, b, a, depth, stencil, 0);
        }
    }
}
