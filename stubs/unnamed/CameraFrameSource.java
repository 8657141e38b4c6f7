// Stand-in for the GL engine's off-screen (pbuffer) EGL surface.
package unnamed;

/**
 * Stands in for the GL engine's off-screen (pbuffer) EGL surface of a size on an EglCore. EGL does
 * nothing under Robolectric: the surface can be made current until it is released.
 */
public class CameraFrameSource {
    private EglCore eglCore;

    public CameraFrameSource(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
    }

    public boolean makeCurrent() {
        return eglCore != null;
    }

    public void release() {
        eglCore = null;
    }
}
